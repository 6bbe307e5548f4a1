/*
 * Downloads an NTRIP caster's source table, lists its mount points with search, and reports the
 * chosen one to the host activity. A background task opens a socket to the address and port taken
 * from the fragment arguments, retries for a bounded time and returns the raw text. onPostExecute
 * parses each STR row into a list item and keeps the raw row at the same index in a parallel list.
 * Clicking an item hands the mount point and its raw row to the ISourceTableFragment listener. The
 * instance is retained, so the lists and task outlive view recreation, and the adapter is rebound
 * to the current ListView whenever the view is rebuilt.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.modal.SourceTableListViewHolder;
import com.renveren.mobilemapper300.Ntrip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;

public class SourceTableFragment extends Fragment {

	protected static final String TAG = "SourceTableFragment";
	/**
	 * Host activity callback; set in onAttach only when the activity implements it and cleared in
	 * onDetach, so every call through it is guarded by a null check.
	 */
	private ISourceTableFragment mIsourceTableFragment;
	private String mAddress, mPort, mUsername, mPassword;
	/**
	 * Display labels that getCarrier maps the numeric carrier codes 0, 1 and 2 to.
	 */
	private String DGPS = "DGPS", RTK_L1 = "RTK, L1", RTK_L1_L2 = "RTK, L1 & L2";
	
	private ListView mListViewMountPoint = null;
	private EditText mInputSearch;
	private ProgressBar mProgressbar = null;
	/**
	 * Parsed mount points in source-table order; the adapter shares this same list object after
	 * updateList, so clearing the adapter also empties it.
	 */
	private ArrayList<SourceTableListViewHolder> mListMountPoint = null;
	private RelativeLayout mRlInputSearch = null;
	private TextView mTxtNoMountPoint = null;
	private Button mBtnCancel;
	private SourceTableListAdaptor mSourceTableListAdaptor = null;
	/**
	 * Assigned only in fetchSourceTableList and never reset to null, so a retained instance starts
	 * at most one download.
	 */
	private SourceTableTask mSourceTableTask = null;
	/**
	 * Raw STR lines kept at the same indexes as mListMountPoint, which is how a clicked row
	 * recovers its record text.
	 */
	private ArrayList<String> mSTRRecords = null;
	private static final String ARG_MOUNTPOINT_LIST = "arg_mountpoint_list";
	private static final String ARG_PARAM_ADDRESS = "param_address";
	private static final String ARG_PARAM_PORT = "param_port";
	private static final String ARG_PARAM_USERNAME = "param_username";
	private static final String ARG_PARAM_PASSWORD = "param_password";

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment SourceTableFragment.
	 */
	public static SourceTableFragment getInstance(String address, String port, String username, String password) {
		// Only the four connection values are stored; the port stays a string until
		// fetchSourceTableList parses it.
		final SourceTableFragment fragment = new SourceTableFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_PARAM_ADDRESS, address);
		args.putString(ARG_PARAM_PORT, port);
		args.putString(ARG_PARAM_USERNAME, username);
		args.putString(ARG_PARAM_PASSWORD, password);

		// Set creation params to bundle
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment SourceTableFragment.
	 */
	public static SourceTableFragment getInstance(String address, String caster, String port, String mount, String password, String username) {
		// Stores the same four values as the other factory; the caster and mount arguments are not
		// put in the bundle.
		final SourceTableFragment fragment = new SourceTableFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_PARAM_ADDRESS, address);
		args.putString(ARG_PARAM_PORT, port);	
		args.putString(ARG_PARAM_USERNAME, username);
		args.putString(ARG_PARAM_PASSWORD, password);
		// Set creation params to bundle
		fragment.setArguments(args);
		return fragment;
	}

	public SourceTableFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps fields such as the list, records and running task across configuration changes,
		// while the views are recreated in onCreateView.
		setRetainInstance(true);
		if (getArguments() != null) {
			mAddress = getArguments().getString(ARG_PARAM_ADDRESS);
			mPort = getArguments().getString(ARG_PARAM_PORT);
			mUsername = getArguments().getString(ARG_PARAM_USERNAME);
			mPassword = getArguments().getString(ARG_PARAM_PASSWORD);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_source_table, container, false);	
		mListViewMountPoint = (ListView) view.findViewById(R.id.list_view);
		View dummyFooter = new View(getActivity());
		mListViewMountPoint.addFooterView(dummyFooter);
		
		mInputSearch = (EditText)view.findViewById(R.id.inputSearch);
		mProgressbar = (ProgressBar)view.findViewById(R.id.progressMountPoint);
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mTxtNoMountPoint = (TextView) view.findViewById(R.id.txtNoMountPoint);
		mRlInputSearch = (RelativeLayout)view.findViewById(R.id.rlSearch);
		return view;
	}
	
	/**
	 * Binds the already parsed list to a fresh adapter on the newly created ListView, shows the
	 * search box and asks the host to show the selection prompt.
	 */
	public void retainLastupdateValues(){
		if (mListMountPoint != null){
			mSourceTableListAdaptor = new SourceTableListAdaptor(getActivity());
			mListViewMountPoint.setAdapter(mSourceTableListAdaptor);
			mSourceTableListAdaptor.updateList();
			mRlInputSearch.setVisibility(View.VISIBLE);
			if (mIsourceTableFragment != null){
				mIsourceTableFragment.updateTitleMessage(R.string.please_select_mountpoint);
			}
			// The progress bar is hidden only when there is at least one mount point to show.
			if (mListMountPoint.size() > 0)
				mProgressbar.setVisibility(View.GONE);
			mSourceTableListAdaptor.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		Log.i(TAG, "onViewCreated called");

		mListViewMountPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView Clicked item
				SourceTableListViewHolder row = (SourceTableListViewHolder)mListViewMountPoint.getItemAtPosition(position);
				String mountPoint = row.getMountPoint();
				
				String strRecord = "";
				// The raw rows follow the unfiltered list, so the row's place there picks its record;
				// after filtering, position counts in the filtered list.
				int index = mListMountPoint.indexOf(row);
				if (index >= 0 && index < mSTRRecords.size())
					strRecord = mSTRRecords.get(index);

				Log.i(TAG, "Selected MountPoint:" + mountPoint + " StrRecord:" + strRecord);
				if (mIsourceTableFragment != null) {
					mIsourceTableFragment.onMountPointSelected(mountPoint, strRecord);
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsourceTableFragment != null) {
					// Cancelling with true interrupts the worker, which can break it out of the
					// sleep between retries.
					if (mSourceTableTask != null && mSourceTableTask.getStatus() == AsyncTask.Status.RUNNING) {
						Log.i(TAG, "Cancelling async call while fetching source table list");
						mSourceTableTask.cancel(true);
					}
					mIsourceTableFragment.onSourceTableCancel();
				}
			}
		});

		mInputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence inputtext, int start, int before, int count) {
				// Empty text filters to the full list, so clearing the box shows every mount
				// point again.
				if(mSourceTableListAdaptor != null){ 
					mSourceTableListAdaptor.getFilter().filter(inputtext.toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// An empty list here means no data yet, which drives the fetch branch below.
		if (mListMountPoint == null){
			mListMountPoint = new ArrayList<SourceTableListViewHolder>();
		}
		// Check for previous instance to retrieve List<mountpoints>
		if (savedInstanceState != null){
			mListMountPoint = (ArrayList<SourceTableListViewHolder>)savedInstanceState.getSerializable(ARG_MOUNTPOINT_LIST);
			retainLastupdateValues();
		}
		
		// A non-empty list is redisplayed without a new download; otherwise fetchSourceTableList
		// starts one or, if a task already exists, only rebinds an empty adapter.
		if (mListMountPoint != null && mListMountPoint.size() > 0){
			retainLastupdateValues();
		} else
			fetchSourceTableList();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// Activities that don't implement the interface are accepted; the fragment then runs
			// without callbacks.
			if (context instanceof ISourceTableFragment){
				mIsourceTableFragment = (ISourceTableFragment) context;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener stops the task from calling into a detached activity.
		mIsourceTableFragment = null;
		hideKeyboard();
	}

	public interface ISourceTableFragment {
		public void onStartDownloadSourceTable();
		public void onFinishDownloadSourceTable();
		public void onSourceTableCancel();
		public void onMountPointSelected(String mountPoint, String strRecord);
		public void onNetworkError(int errorCode);
		
		public void updateTitleMessage(int resId);
	}
	
	/**
	 * Any code other than 0, 1 or 2 yields an empty label.
	 */
	private String getCarrier(int carrier) {
		switch (carrier) {
		case 0: // L1 DGPS
			return DGPS;
		case 1: // L1 RTK
			return RTK_L1;
		case 2: // L1 & L2
			return RTK_L1_L2;
		}
		return "";
	}
	
	private void fetchSourceTableList(){
		Log.i(TAG, "fetchSourceTableList called");
		// Runs at most once per instance: a second call while the task exists skips the download
		// and only installs a new adapter.
		if (mSourceTableTask == null && getArguments() != null){
			Log.i(TAG, "inside fetch");
			mAddress = getArguments().getString(ARG_PARAM_ADDRESS);
			mPort = getArguments().getString(ARG_PARAM_PORT);
			mUsername = getArguments().getString(ARG_PARAM_USERNAME);
			mPassword = getArguments().getString(ARG_PARAM_PASSWORD);
			
			clearAdapter();
			clearStrRecordList();
			mSTRRecords = new ArrayList<String>();
		
			// The port string must be a decimal integer; Integer.parseInt throws
			// NumberFormatException otherwise.
			mSourceTableTask = new SourceTableTask(mAddress, Integer.parseInt(mPort), mUsername, mPassword);
			mSourceTableTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
		// The new adapter has no list until updateList, so it shows zero rows until onPostExecute
		// or retainLastupdateValues supplies one.
		mSourceTableListAdaptor = new SourceTableListAdaptor(getActivity());
		mListViewMountPoint.setAdapter(mSourceTableListAdaptor);
	}
	
	/**
	 * Clear Adapter if it is not NULL 
	 */
	public void clearAdapter(){
		// Setting the field to null also makes onPostExecute skip its work, since it requires a
		// non-null adapter.
		if (mSourceTableListAdaptor != null ){
			mSourceTableListAdaptor.clear();
			mSourceTableListAdaptor = null;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the list itself, which must be Serializable, so the same mount points can be read
		// back in onViewCreated.
		if (mListMountPoint != null)
			outState.putSerializable(ARG_MOUNTPOINT_LIST, mListMountPoint);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both lists and the adapter are dropped together, which keeps a late task result from
		// being shown.
		clearMountPointList();
		clearAdapter(); 
		clearStrRecordList();
	}
	
	public void clearStrRecordList(){
		if(mSTRRecords != null){
			mSTRRecords.clear();
			mSTRRecords = null;
		}
	}
	
	public void clearMountPointList(){
		if (mListMountPoint != null) {
			mListMountPoint.clear();
			mListMountPoint = null;
		}
	}
	
	private void hideKeyboard() {
		Util.hideKeyboard(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	public void stopAsyncTask() {
		// Same cancellation as the Cancel button but without notifying the host.
		if (mSourceTableTask != null && mSourceTableTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.i(TAG, "Cancelling async call while fetching source table list");
			mSourceTableTask.cancel(true);
		}
	}

	private class SourceTableTask extends AsyncTask<Void, Void, String> {
		private static final String ENDSOURCETABLE = "ENDSOURCETABLE";
		private static final String SOURCETABLE = "SOURCETABLE";
		private String server = null;
		private int port = 0;
		private String user = null;
		private String password = null;
		private static final String STR = "STR";
		private static final int SOCKET_TIMEOUT = 20000;
		private static final int DELAY_TIMEOUT = 5000;
		
		SourceTableTask(String server, int port, String user, String password) {
			this.server = server;
			this.port = port;
			this.user = user;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
			if (mIsourceTableFragment != null)
				mIsourceTableFragment.onStartDownloadSourceTable();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			// Accumulates every chunk read; returned whole on success, partially on a read
			// timeout, or empty when no connection ever succeeds.
			String rtcmSourceTable = new String();
			byte[] reqSocketBuffer = new byte[4096];
			long startTime = Calendar.getInstance().getTimeInMillis();

			// Stays -1 when there is nothing to report; a connect, timeout or I/O failure seen
			// while a listener is attached and the task is live sets it to 0, and any value of 0
			// or more is sent to onNetworkError after the loop.
			int consecutiveConnectionFailures = -1;
			while (!isCancelled()) {
				Log.d(TAG, "Run fetch source table");
				Socket caster = new Socket();
				try {
					// The same 20000 ms bounds both the connect and each later read.
					caster.connect(new InetSocketAddress(server, port), SOCKET_TIMEOUT);
					caster.setSoTimeout(SOCKET_TIMEOUT);
					if (caster.isConnected()) {
						OutputStream toCaster = caster.getOutputStream();
						InputStream fromCaster = caster.getInputStream();

						// Requests with an empty mount point so the caster answers with its source
						// table instead of a data stream.
						toCaster.write(Ntrip.buildRequest("", user, password).getBytes());
						int numBytesReceived = fromCaster.read(reqSocketBuffer, 0, reqSocketBuffer.length);
						boolean hasReceivedFirstPacket = false;
						while (numBytesReceived > 0 && !isCancelled()) {
							byte[] tmpSocketBuffer = new byte[numBytesReceived];
							System.arraycopy(reqSocketBuffer, 0, tmpSocketBuffer, 0, numBytesReceived);
							rtcmSourceTable += new String(tmpSocketBuffer);
							// Only the first chunk is checked: if the text so far lacks
							// SOURCETABLE the loop stops and the partial reply is returned for
							// onPostExecute to judge.
							if (!hasReceivedFirstPacket) {
								if ((rtcmSourceTable.indexOf(SOURCETABLE) == -1)) {
									break;
								} else {
									hasReceivedFirstPacket = true;
								}
							}

							// Reads up to 4096 bytes at a time until the caster closes the stream
							// (read returns -1) or the task is cancelled.
							numBytesReceived = fromCaster.read(reqSocketBuffer, 0, reqSocketBuffer.length);
						}
						// The finally block still closes the socket before this value is returned.
						return rtcmSourceTable;
					}
				} catch (UnknownHostException e) {
					Log.d(TAG, "UnknownHost Exception");
					Log.d(TAG, e.toString());
					// An unknown host is reported at once and ends the retries; with no listener
					// or after cancellation it falls through to the retry check instead.
					if (mIsourceTableFragment != null && !isCancelled()) {
						mIsourceTableFragment.onNetworkError(Constants.ERROR_NETWORK_UNKNOWN_HOST);
						break;
					}
				} catch (ConnectException e) {
					Log.d(TAG, "ConnectException Exception");
					Log.d(TAG, e.toString());
					// Connection refusals are retried; the failure is reported once after the loop
					// ends.
					if (mIsourceTableFragment != null && !isCancelled())
						consecutiveConnectionFailures = 0;
				} catch (SocketTimeoutException e) {
					// A read timeout after some data has arrived counts as success, so a caster
					// that keeps the socket open still yields its table.
					if (rtcmSourceTable.length() > 0)
						return rtcmSourceTable;
					Log.d(TAG, "SocketTimeoutException Exception");
					Log.d(TAG, e.toString());
					if (mIsourceTableFragment != null && !isCancelled())
						consecutiveConnectionFailures = 0;
				} catch (IOException e) {
					Log.d(TAG, "IOException Exception");
					Log.d(TAG, e.toString());
					if (mIsourceTableFragment != null && !isCancelled())
						consecutiveConnectionFailures = 0;
				} finally {
					try {
						Log.d(TAG, "Socket close");
						caster.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException Exception while closing the socket");
						Log.d(TAG, e.getMessage());
						//nothing we can do
					}
				}

				// Give up retrying once the timeout has elapsed
				if (Calendar.getInstance().getTimeInMillis() - startTime >= SOCKET_TIMEOUT || isCancelled())
					break;

				// Retries every 5000 ms until 20000 ms have passed since the first attempt; with
				// instant failures that is attempts at about 0, 5, 10, 15 and 20 seconds.
				try {
					Thread.sleep(DELAY_TIMEOUT);
				} catch (InterruptedException e) {
					break;
				}
			}

			Log.d(TAG, "End run fetch source table");
			// Called from the worker thread, not the UI thread.
			if (consecutiveConnectionFailures >= 0 && !isCancelled() && mIsourceTableFragment != null)
				mIsourceTableFragment.onNetworkError(consecutiveConnectionFailures);
			return rtcmSourceTable;
		}

		@Override
		protected void onPostExecute(String sourceTable) {
			Log.i("tag", "ON POST CALLED ***** ---");
			// The markers only decide between the empty-table path and parsing; parsing itself
			// scans every line.
			int startSrcTblIndex = sourceTable.indexOf(SOURCETABLE);
			int endSrcTblIndex = sourceTable.indexOf(ENDSOURCETABLE);
			// A new list object is created here, while the adapter clear below empties the old one
			// it still points at.
			mListMountPoint = new ArrayList<SourceTableListViewHolder>();
			
			// Skips all UI work when the fragment has been cleaned up in onDestroy or
			// clearAdapter.
			if (mSourceTableListAdaptor != null && mSTRRecords != null){
				mSTRRecords.clear(); 
				mSourceTableListAdaptor.clear();
				// With neither marker present the list stays empty, and
				// onFinishDownloadSourceTable is still called on this path.
				if (startSrcTblIndex == -1 &&  endSrcTblIndex == -1) {
					Log.d(TAG, "Source Table obtained Empty");
					mProgressbar.setVisibility(View.GONE);
					mTxtNoMountPoint.setVisibility(View.VISIBLE);
					if (mIsourceTableFragment != null)
						mIsourceTableFragment.onFinishDownloadSourceTable();
				} else{
					mTxtNoMountPoint.setVisibility(View.GONE);
					// NTRIP replies use CRLF line endings, so each source-table row becomes one
					// array element.
					String mountpoints[] = sourceTable.split("\r\n");

					for (String row : mountpoints) {
						// Only lines starting with STR describe streams; CAS, NET and other lines
						// are ignored.
						if (row.indexOf(STR) == 0) {
							Ntrip.STRRecord strRecord;
							try {
								strRecord = new Ntrip.STRRecord(row);
								String carrier = getCarrier(strRecord.getCarrier());
								SourceTableListViewHolder sourceTableListViewHolder = new SourceTableListViewHolder(strRecord.getMountpoint(), carrier, strRecord.getNavSystem(), strRecord.getFormat());
								mListMountPoint.add(sourceTableListViewHolder);
								// Added right after its list item, so both lists keep the same
								// index for this row.
								mSTRRecords.add(row);
							} catch (InvalidParameterException e) {
								Log.d(TAG, e.getMessage());
								// A row that fails parsing is skipped and logged and is not added
								// to either list, and this case also hides the search box.
								mRlInputSearch.setVisibility(View.GONE);
							} 
							 catch (NumberFormatException e){
								 Log.d(TAG, e.getMessage());
							}
						}
					}
					
					mProgressbar.setVisibility(View.GONE);
					// The adapter is pointed at the new list only when at least one row parsed;
					// otherwise the empty-state text is shown.
					if(mListMountPoint != null && mListMountPoint.size() > 0){
						mSourceTableListAdaptor.updateList();
						mSourceTableListAdaptor.notifyDataSetChanged();
						mRlInputSearch.setVisibility(View.VISIBLE);
						mTxtNoMountPoint.setVisibility(View.GONE);
					} else
						mTxtNoMountPoint.setVisibility(View.VISIBLE);
					if (mIsourceTableFragment != null)
						mIsourceTableFragment.onFinishDownloadSourceTable();
				}
				
			}
		}
	}
	
	/**
	 * List Adaptor to show fetched mount points in the list
	 *
	 */
	private class SourceTableListAdaptor extends BaseAdapter implements Filterable{
		private LayoutInflater mInflater = null;
		private ArrayList<SourceTableListViewHolder> mDisplayList = null;
		private ArrayList<SourceTableListViewHolder> mMountPointList = null;

		public SourceTableListAdaptor(Context mcontext) {
			this.mInflater = LayoutInflater.from(mcontext);
		}
		
		public void updateList(){
			// Both fields alias the fragment's list: mDisplayList stays the full set used for
			// filtering, and mMountPointList is what the ListView shows.
			mDisplayList = mListMountPoint;
			mMountPointList = mListMountPoint;
		}

		@Override
		public int getCount() {
			// Counts the displayed list, which a filter may have replaced with a subset.
			return mMountPointList != null ? mMountPointList.size() : 0;
		}

		@Override
		public SourceTableListViewHolder getItem(int index) {
			return  (SourceTableListViewHolder)mMountPointList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// A new row is inflated on every call instead of reusing convertView.
			RelativeLayout rlParent = new RelativeLayout(getActivity());
			String name = "";
			
			// Inflating with a root attaches the row to it and returns the root, so the
			// RelativeLayout wrapper is the view returned.
			convertView = mInflater.inflate(R.layout.single_item_list_row, rlParent);
			
			TextView mountPoint = (TextView)convertView.findViewById(R.id.tvmountpoint);
			TextView correctionType = (TextView)convertView.findViewById(R.id.tvcorrectiontype);
			TextView carrier = (TextView)convertView.findViewById(R.id.tvcarrier);
			TextView navSystem = (TextView)convertView.findViewById(R.id.tvnavsystem);
			
			SourceTableListViewHolder sourceTableListViewHolder = (SourceTableListViewHolder)getItem(position);
			name = sourceTableListViewHolder.getMountPoint();
			mountPoint.setText(name);
			correctionType.setText(sourceTableListViewHolder.getCorrectionType());
			carrier.setText(sourceTableListViewHolder.getCarrier());
			navSystem.setText(sourceTableListViewHolder.getNavSystem());
			
			return convertView;
		}
		
		/**
		 * Clears the mount point list
		 */
		public void clear(){
			if (mMountPointList != null) {
				mMountPointList.clear();
				SourceTableListAdaptor.this.notifyDataSetChanged();
			}
		}
		
		@Override
	    public Filter getFilter() {
			Filter filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
		        protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread and swaps in the filtered list, leaving mDisplayList
					// untouched for the next search.
					mMountPointList = (ArrayList<SourceTableListViewHolder>) results.values;
					if (mMountPointList == null || mMountPointList.size() == 0)
						mTxtNoMountPoint.setVisibility(View.VISIBLE);
					else
						mTxtNoMountPoint.setVisibility(View.GONE);
					SourceTableListAdaptor.this.notifyDataSetChanged();
		        }

		        @Override
		        protected FilterResults performFiltering(CharSequence constraint) {
		        	// Runs on a worker thread, reading mDisplayList without copying it.
		        	FilterResults oReturn = new FilterResults();
		            ArrayList<SourceTableListViewHolder> filteredMountPointList = new ArrayList<SourceTableListViewHolder>();
		            if (mMountPointList == null) {
		            	mMountPointList = new ArrayList<SourceTableListViewHolder>(mDisplayList.size());
		            	for (SourceTableListViewHolder item : mDisplayList) {
		            		mListMountPoint.add(item);
		            	}
		            }
		            
		            // An empty or null query returns the full mDisplayList.
		            if (constraint != null && constraint.length() != 0) {
		                for (SourceTableListViewHolder g : mDisplayList) {
		                    // Case-insensitive substring match on the mount point only; for
		                    // example "ab" matches "LABX" but not "AXB".
		                    if (g.getMountPoint().toLowerCase().contains(constraint.toString().toLowerCase())){
		                    	filteredMountPointList.add(g);
		                    }
		                }

		                oReturn.values =  filteredMountPointList;
		                oReturn.count = filteredMountPointList.size();
		            }
		            else {
		                oReturn.values = mDisplayList;
		                oReturn.count = mDisplayList.size();
		            }
		            return oReturn;
		        }

		       
			};
			return filter;
	    }
	}
}
