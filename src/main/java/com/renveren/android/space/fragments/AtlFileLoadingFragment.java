/*
 * Fetches the receiver's last ATL log and then starts a firmware upgrade with it, all by sending
 * command intents to GpsService and reacting to the broadcasts it sends back. Building the view
 * registers the receiver and asks the service for the last log; the reply fills the single list
 * row and the log size. Picking a non-empty row shows OK, which sends the transfer command with
 * the name and size. Progress broadcasts move the bar. A result broadcast either sends the upgrade
 * command or restores the controls and shows an error. The list array, size, selection and widgets
 * are shared between the view code and the receiver.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.mobilemapper300.DataFile;
import com.renveren.mobilemapper300.Gps;
import com.renveren.mobilemapper300.GpsService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class AtlFileLoadingFragment extends Fragment {
	private TextView selection;
	private final String TAG = "AtlFileLoadingFragment";
	private ListView mListView = null;
	/**
	 * Created in onCreateView and nulled on detach or destroy; both registration helpers do
	 * nothing while it is null.
	 */
	AtlLogLoadingReceiver mAtlLogLoadingReceiver = null;
	/**
	 * Lets repeated lifecycle calls register only once and unregister only a registration that
	 * exists.
	 */
	boolean mIsRegistered = false;
	private ProgressBar mRefreshProgress = null;
	/**
	 * Backing array for the adapter and written by the receiver; it keeps a single element, so
	 * replies overwrite index 0 in place.
	 */
	private String[] mList = null;
	private ImageButton mBtnOk = null;
	private Button mBtnCancel = null;
	private String mNameFile = null;
	/**
	 * Size reported with the last log and sent with the transfer command; it stays 0 until the
	 * reply arrives.
	 */
	private int mSizeFile = 0;
	private String mDirFile = null;
	/**
	 * -1 means no row is highlighted; getView compares each position against it.
	 */
	int mSelectedPosition = -1;

	public static AtlFileLoadingFragment getInstance() {
		return new AtlFileLoadingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true); // Keep alive when recycle
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_atl_log_loading, container, false);
		mListView = (ListView) root.findViewById(R.id.listView1);
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The Download folder, where the service saves the log under its name on the receiver.
		mDirFile = file.getPath() + "/";
		// A single empty entry stands in for an empty list until the receiver names its last log.
		// Clicks on empty entries are ignored.
		if (mList == null) {
			mList = new String[1];
			mList[0] = "";
		}

		// ArrayAdapter over an array views that array itself, so writing mList[0] and calling
		// notifyDataSetChanged refreshes the row. The retained instance keeps the array across
		// view rebuilds.
		final ArrayAdapter adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.config_name, mList) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				// Reuses a recycled row when one is given and inflates a new one only otherwise.
				if (v == null) {
					LayoutInflater vi = LayoutInflater.from(getContext());
					v = vi.inflate(R.layout.config_name, null);
				}
				((TextView) v.findViewById(R.id.textViewConfig)).setTextColor(Color.BLACK);
				((TextView) v.findViewById(R.id.textViewConfig)).setText(mList[position]);
				if (mSelectedPosition == position) {
					// The selected row gets an opaque blue background. Every other row is reset to
					// transparent, because a recycled row may still carry an old highlight.
					v.setBackgroundColor(0xFF005288);
				} else {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return v;
			}

		};

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is refused with an alert while the receiver is disconnected.
				if (!SpaceApplication.INSTANCE.isConnected()) {
					showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
					return;
				}
				String item = (String) parent.getAdapter().getItem(position);
				if (!item.isEmpty()) {
					mNameFile = item;
					mBtnOk.setVisibility(View.VISIBLE);
					mSelectedPosition = position;
					// Redraws the list so the highlight moves to this row.
					adapter.notifyDataSetChanged();
				}
			}
		});
		mBtnOk = (ImageButton) root.findViewById(R.id.imagebtn_Ok);
		mBtnCancel = (Button) root.findViewById(R.id.btnCancel);
		// The receiver must exist before registering, since registration skips a null receiver.
		// The query comes after it so its reply can be caught.
		mAtlLogLoadingReceiver = new AtlLogLoadingReceiver();
		registerForBluetoothBroadcasts();
		queryListOfFiles();
		mRefreshProgress = (ProgressBar) root.findViewById(R.id.refresh_progress);

		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locks the list and swaps OK for Cancel while the transfer runs; only a failing
				// result broadcast undoes this.
				mRefreshProgress.setVisibility(View.VISIBLE);
				mListView.setEnabled(false);
				mRefreshProgress.setProgress(0);
				mBtnOk.setVisibility(View.INVISIBLE);
				mBtnCancel.setVisibility(View.VISIBLE);
				sendNameFileForTransfer();

			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the interrupt command only; the buttons stay as they are until a result
				// broadcast arrives.
				interruptTransferFirmwareLoadingFile();
			}
		});
		mListView.setEnabled(true);
		return root;
	}

	/**
	 * The service reads the command code from the COMMAND extra. This command carries the name of
	 * the log on the receiver and its size.
	 */
	void sendNameFileForTransfer() {
		Intent in = new Intent(this.getActivity(), GpsService.class);
		in.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_TRANSFER_ATL_LOG);
		in.putExtra("com.renveren.mobilemapper300.SHORT_NAME_ATL_LOG", mNameFile);
		in.putExtra("com.renveren.mobilemapper300.SIZE_ATL_LOG", mSizeFile);
		getActivity().startService(in);
	}

	/**
	 * The answer comes back as the LAST_ATL_LOG_FILE broadcast.
	 */
	void queryListOfFiles() {
		Intent in = new Intent(this.getActivity(), GpsService.class);
		in.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_LIST_OF_FILES);
		getActivity().startService(in);
	}

	void interruptTransferFirmwareLoadingFile() {
		Intent in = new Intent(this.getActivity(), GpsService.class);
		in.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_INTERRUPT_TRANSFER_FIRMWARE_LOADING_FILE);
		getActivity().startService(in);
	}

	/**
	 * Sent only after a transfer reports NO_ERROR, naming the chosen log as the file to load.
	 */
	void upgradeFirmware() {
		Intent in = new Intent(this.getActivity(), GpsService.class);
		in.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_UPGRADE_FIRMWARE);
		in.putExtra("com.renveren.mobilemapper300.SHORT_NAME_FIRMWARE_LOADING_FILE", mNameFile);
		getActivity().startService(in);

	}

	/**
	 * Returns bare file names, not paths, for the files in path whose names end with ext, ignoring
	 * case. It returns null when the folder is missing, cannot be listed or has no match, never an
	 * empty array; for example ".LOG" matches "a.log".
	 */
	public static String[] findFiles(String path, String ext) {
		File f = new File(path);
		if (!f.exists())
			return null;
		File[] files = f.listFiles(new CheckFilenameFilter(ext));
		if (files == null || files.length == 0)
			return null;
		String allFiles[] = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			allFiles[i] = files[i].getName();
		}
		return allFiles;
	}

	/**
	 * Case-insensitive suffix match; ext is lower-cased once in the constructor, so it must not be
	 * null.
	 */
	public static class CheckFilenameFilter implements FilenameFilter {
		private String ext;

		public CheckFilenameFilter(String ext) {
			this.ext = ext.toLowerCase();
		}

		public boolean accept(File f, String name) {
			return name.toLowerCase().endsWith(ext);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the app-wide connection-in-progress flag once the hosting activity is created.
		SpaceApplication.INSTANCE.setConnectionInProgress(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called from onCreateView, onStart and onResume; mIsRegistered keeps these calls to a
		// single registration.
		registerForBluetoothBroadcasts();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unRegisterForBroadcasts();
		// Nulling the receiver stops later register calls from registering it again.
		mAtlLogLoadingReceiver = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// No broadcasts are handled while paused; onResume registers again.
		unRegisterForBroadcasts();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mIsRegistered) {
			unRegisterForBroadcasts();
			mAtlLogLoadingReceiver = null;
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views
	 * directly.
	 */
	private class AtlLogLoadingReceiver extends BroadcastReceiver {
		private static final String TAG = "FirmwareLoadingFragment";
		private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();

		public AtlLogLoadingReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadCast Recieved\n");
			onReceiveConfigBroadcast(intent);
		}

		protected void onReceiveConfigBroadcast(Intent intent) {
			// Only the three actions added in registerForBluetoothBroadcasts reach this method.
			if (intent.getAction().equals("com.renveren.mobilemapper300.LAST_ATL_LOG_FILE")) {
				// The reply to queryListOfFiles: the receiver's last log, or an empty name for none.
				DataFile dataFile = intent.getParcelableExtra("com.renveren.mobilemapper300.PARAMETER_LAST_ATL_LOG_FILE_DATA");
				// Replaces the single row in place and keeps the size for the transfer command.
				mList[0] = dataFile.nameFile;
				mSizeFile = dataFile.sizeFile;
				((ArrayAdapter) mListView.getAdapter()).notifyDataSetChanged();
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED")) {
				int percentage = intent.getIntExtra(
						"com.renveren.mobilemapper300.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED", 0);
				String str = String.format("Percent work %d", percentage);
				// The extra defaults to 0 when it is missing.
				mRefreshProgress.setProgress(percentage);
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.RESULT_CODE_WORK")) {
				int result = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK", 0);
				// The int is an ordinal into Gps.ErrorTransferFileData, so a missing extra maps to
				// the first constant and a value outside its range throws
				// ArrayIndexOutOfBoundsException.
				if (Gps.ErrorTransferFileData.values()[result] == Gps.ErrorTransferFileData.NO_ERROR) {
					mBtnCancel.setVisibility(View.INVISIBLE);
					// On success the bar stays visible and the list stays disabled, and the
					// upgrade command is sent at once.
					upgradeFirmware();
				} else {
					mBtnCancel.setVisibility(View.INVISIBLE);
					mBtnOk.setVisibility(View.VISIBLE);
					mRefreshProgress.setVisibility(View.INVISIBLE);
					mListView.setEnabled(true);
					// Restores the controls to their state before the transfer, so the user can
					// retry with OK.
					showAlertDialog("Error", R.string.alert);
				}
			}
		}
	}

	private void registerForBluetoothBroadcasts() {
		if (mAtlLogLoadingReceiver != null && !mIsRegistered) {
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.renveren.mobilemapper300.LAST_ATL_LOG_FILE");
			intentFilter.addAction("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED");
			intentFilter.addAction("com.renveren.mobilemapper300.RESULT_CODE_WORK");

			// Registered on the hosting activity, so it must also be unregistered through
			// getActivity().
			this.getActivity().registerReceiver(mAtlLogLoadingReceiver, intentFilter);

			mIsRegistered = true;
		}
	}

	private void unRegisterForBroadcasts() {
		if (mAtlLogLoadingReceiver != null && mIsRegistered) {
			// unregisterReceiver throws if the activity no longer holds this receiver. The error
			// is logged and the flag is cleared anyway, so later calls do not retry.
			try {
				getActivity().unregisterReceiver(mAtlLogLoadingReceiver);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "unRegBroadcasts exception " + e.getMessage());
			}
			mIsRegistered = false;
		}
	}

	/**
	 * Shows a string-resource message; the overload below takes literal text.
	 */
	protected void showAlertDialog(int message, int title) {
		AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setMessage(message).setTitle(title).show();
	}

	protected void showAlertDialog(CharSequence message, int title) {
		AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setMessage(message).setTitle(title).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		registerForBluetoothBroadcasts();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called");
	}

	public void onBackPressed() {
		// The activity handles back first, then the receiver is dropped and the activity is
		// finished.
		this.getActivity().onBackPressed();
		if (mIsRegistered) {
			unRegisterForBroadcasts();
			mAtlLogLoadingReceiver = null;
		}
		getActivity().finish();
	}

}
