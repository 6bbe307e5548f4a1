/*
 * Shows the saved NTRIP connections read from SpaceContentProvider and lets the user pick one for
 * the host activity. A tap selects and expands a row and enables the Next and Edit buttons;
 * tapping the same row again clears the selection. mListItemClickedPos is shared by the click
 * listener and the adapter, which expands only the row at that position. setRetainInstance keeps
 * the selection and button state across activity recreation, and onCreateView reapplies them.
 * Button presses and long presses go to the host activity through InNtripHistoryFragment, and
 * updateHistoryList reloads the list from the database after outside changes.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.dbstore.SpaceContentProvider;
import com.renveren.android.space.entity.NtripHistory;

import java.util.ArrayList;

public class NtripHistoryFragment extends Fragment {
	/** List view of saved NTRIP connections. */
	private ListView mListView = null;
	/** Message view shown when there are no saved connections. */
	private TextView txtNoConnection = null;
	/** Adapter of the NTRIP history list. */
	private NtripHistoryListAdaptor mNtripHistoryListAdaptor = null;
	/** The saved NTRIP connections */
	private ArrayList<NtripHistory> mNtripHistoryList = null;
	/** The currently selected item position */
	private int mListItemClickedPos = -1;
	/** Interface instance to comm. with Activity. */
	private InNtripHistoryFragment mInNtripHistoryFragment = null;
	private static NtripHistoryFragment mNtripHistoryFragment;
	/** DB handler object. */
	private SpaceContentProvider mDbHandler = null;
	/** Next ImageButton in NTRIP History fragment. */
	private ImageButton mImageButtonNext = null;
	/** Add New ImageButton in NTRIP History fragment. */
	private ImageButton mImageButtonAddNew = null;
	/** Edit ImageButton in NTRIP History fragment. */
	private ImageButton mImageButtonEdit = null;

	/**
	 * Shared enabled state of Next and Edit. It is kept in a field so that a view rebuilt for a
	 * retained instance starts with the same state.
	 */
	private boolean isNextButtonEnabled = false;
	
	/** The Space application class */
	private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields when the activity is recreated and onCreate does
		// not run again; only the view is rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ntrip_history,
				container, false);

		// The handler must be set before initView, which queries it for the saved connections.
		mDbHandler = SpaceContentProvider.getInstance(this.getActivity());
		mImageButtonNext = (ImageButton) view.findViewById(R.id.imagebtnnext);
		mImageButtonAddNew = (ImageButton) view
				.findViewById(R.id.imagebtnaddNew);
		mImageButtonEdit = (ImageButton) view.findViewById(R.id.imagebtnedit);
		mImageButtonNext.setEnabled(isNextButtonEnabled);
		mImageButtonEdit.setEnabled(isNextButtonEnabled);
		mImageButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons carry no entry; the host already knows the selection from
				// onNtripConnectionSelectedFromHistory.
				mInNtripHistoryFragment.onNextClickNtripHistoryFragment();
			}
		});
		mImageButtonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInNtripHistoryFragment.onEditClickNtripHistoryFragment();
			}
		});
		mImageButtonAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInNtripHistoryFragment.onAddNewClickNtripHistoryFragment();
			}
		});
		/* Initialize the views. */
		initView(view);
		if (mListItemClickedPos != -1) {
			// Scroll back to the previously selected item.
			setPointSelectionInList(mListItemClickedPos);
		}

		return view;
	}
	

	/**
	 * Default Method to get the instance of NtripHistoryFragment class
	 * 
	 * @return NtripHistoryFragment
	 */
	public static NtripHistoryFragment getInstance() {
		// Each call creates a new fragment and replaces the static reference.
		mNtripHistoryFragment = new NtripHistoryFragment();
		return mNtripHistoryFragment;
	}

	/**
	 * Method to initialize the views and set listener to it.
	 * 
	 * @param view
	 *            the container view
	 */
	private void initView(View view) {
		// The in-progress flag set here stays on until onDetach clears it.
		mSpaceApplication.setConnectionInProgress(true);
		mSpaceApplication.setNetworkChangeRequest(false);
		mListView = (ListView) view.findViewById(R.id.lvConnectionDetails);
		txtNoConnection = (TextView) view.findViewById(R.id.txtNoConnection);
		// The result is cast to ArrayList. With no rows the message is shown and no adapter is
		// set; updateHistoryList creates one later.
		mNtripHistoryList = (ArrayList<NtripHistory>) mDbHandler
				.getAllNtripHistories();
		if (mNtripHistoryList == null || mNtripHistoryList.size() == 0) {
			txtNoConnection.setVisibility(View.VISIBLE);
		} else {
			setUpListView();
		}
	}

	/**
	 * Method to set the values in listview.
	 * 
	 */
	private void setUpListView() {
		txtNoConnection.setVisibility(View.GONE);
		mNtripHistoryListAdaptor = new NtripHistoryListAdaptor(getActivity(),
				mNtripHistoryList);
		mListView.setAdapter(mNtripHistoryListAdaptor);

		// The list is registered for a context menu, although the long-click listener below
		// consumes long presses.
		registerForContextMenu(mListView);
		mListView.invalidate();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggle example: with nothing selected (-1), tapping row 2 selects it, enables
				// the buttons and sends that entry with true; tapping row 2 again disables them,
				// sends null with false and resets to -1; tapping row 3 while row 2 is selected
				// switches directly. The adapter is then invalidated so every visible row redraws
				// its expanded or collapsed state.
				if (mListItemClickedPos != position) {
					isNextButtonEnabled = true;
					mImageButtonNext.setEnabled(isNextButtonEnabled);
					mImageButtonEdit.setEnabled(isNextButtonEnabled);
					mListItemClickedPos = position;
					NtripHistory selectedNtrip = mNtripHistoryList
							.get(position);
					if (selectedNtrip != null) {
						mInNtripHistoryFragment
								.onNtripConnectionSelectedFromHistory(
										selectedNtrip, true);
					}
				} else {
					isNextButtonEnabled = false;
					mImageButtonNext.setEnabled(isNextButtonEnabled);
					mImageButtonEdit.setEnabled(isNextButtonEnabled);
					mInNtripHistoryFragment
							.onNtripConnectionSelectedFromHistory(null, false);
					mListItemClickedPos = -1;
				}
				// RefreshAdaptor List View
				mNtripHistoryListAdaptor.notifyDataSetInvalidated();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int iPos, long arg3) {
				// Returning true consumes the long press, so the list does not also open the
				// registered context menu. Only the entry id is passed on.
				NtripHistory selectedNtrip = mNtripHistoryList.get(iPos);
				if (selectedNtrip != null) {
					mInNtripHistoryFragment.onNtripListItemLongClicked(selectedNtrip
									.getId());
				}
				return true;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener is set only when the activity implements
			// InNtripHistoryFragment.
			if (activity instanceof InNtripHistoryFragment) {
				mInNtripHistoryFragment = (InNtripHistoryFragment) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the in-progress flag set in initView.
		mSpaceApplication.setConnectionInProgress(false);
		mInNtripHistoryFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped when the host does not implement the interface.
		if (mInNtripHistoryFragment != null) {
			mInNtripHistoryFragment.onNtripHistoryFragmentResume();
		}
	}

	/**
	 * Contract the host activity must fulfil. Selection changes arrive as an entry with true, or
	 * as null with false when the selection is cleared.
	 */
	public interface InNtripHistoryFragment {
		public void onNextClickNtripHistoryFragment();
		public void onEditClickNtripHistoryFragment();
		public void onAddNewClickNtripHistoryFragment();

		public void onNtripConnectionSelectedFromHistory(NtripHistory selectedNtrip,
				boolean isSelected);
		public void onNtripHistoryFragmentResume();
		public void onNtripListItemLongClicked(long id);
	}

	/**
	 * Adapter to populate list view of saved NTRIP connections
	 * 
	 */
	private class NtripHistoryListAdaptor extends BaseAdapter {
		// Declare adaptor member objects
		private ArrayList<NtripHistory> historyList = null;
		private LayoutInflater mInflator = null;

		/**
		 * adapter constructor
		 * 
		 * @param context
		 *            the context of the application
		 * @param points
		 *            the saved NTRIP connections
		 */
		public NtripHistoryListAdaptor(Context context,
				ArrayList<NtripHistory> points) {
			mInflator = LayoutInflater.from(context);
			historyList = points;
		}

		/**
		 * The outer adapter field is used to notify; it is this same adapter when called from the
		 * outer updateHistoryList.
		 */
		public void updateHistoryList(ArrayList<NtripHistory> historyList) {
			this.historyList = historyList;
			mNtripHistoryListAdaptor.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			if (historyList != null) {
				return historyList.size();
			} else {
				return 0;
			}
		}

		@Override
		public NtripHistory getItem(int position) {
			// A position past the end returns null, which fillHistoryDetails checks for.
			if (position < historyList.size()) {
				return historyList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not database ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CorrectionHistoryViewHolder viewHolder = null;

			// New rows start collapsed with a down chevron. fillHistoryDetails runs in both
			// branches because a recycled view may still show another row's expanded state.
			if (convertView == null) {
				convertView = mInflator.inflate(
						R.layout.ntrip_history_list_item, parent, false);

				viewHolder = new CorrectionHistoryViewHolder();
				viewHolder.txtFriendlyName = (TextView) convertView
						.findViewById(R.id.txtFriendlyName);
				viewHolder.txtFriendlyName.setTextAppearance(
						getActivity(),
						R.style.TextAppearance_ListSubText);
				viewHolder.txtHostName = (TextView) convertView
						.findViewById(R.id.txtHostNameValue);
				viewHolder.txtMountPoint = (TextView) convertView
						.findViewById(R.id.txtMountPointValue);
				viewHolder.txtUsername = (TextView) convertView
						.findViewById(R.id.txtUsernameValue);
				viewHolder.txtPassword = (TextView) convertView
						.findViewById(R.id.txtPasswordValue);
				viewHolder.txtPortNo = (TextView) convertView
						.findViewById(R.id.txtPortNoValue);
				viewHolder.ivChevron = (ImageView) convertView
						.findViewById(R.id.ivchevron);
				viewHolder.ivChevron
						.setImageResource(R.drawable.list_item_down_chevron);

				viewHolder.rlConnectionDetail = (RelativeLayout) convertView
						.findViewById(R.id.rl_connection_detail);
				viewHolder.rlConnectionDetail.setVisibility(View.GONE);
				viewHolder.rlFriendlyName = (RelativeLayout) convertView
						.findViewById(R.id.rl_friendly_name);
				viewHolder.rlFriendlyName.setBackground(getResources()
						.getDrawable(R.drawable.list_item_background));
				fillHistoryDetails(viewHolder, position, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CorrectionHistoryViewHolder) convertView.getTag();

				fillHistoryDetails(viewHolder, position, convertView);
			}

			return convertView;
		}

		private void fillHistoryDetails(
				final CorrectionHistoryViewHolder viewHolder, int position,
				View convertView) {
			// With no list, the view keeps whatever it last showed.
			if (historyList == null) {
				return;
			}
			// Fill the view holder with data
			NtripHistory history = getItem(position);

			if (history != null) {
				viewHolder.txtFriendlyName.setText(history.getFriendlyname());
			}
			// Only the selected row gets its details filled, the white title style, the up
			// chevron, the dark blue header and a visible detail block. The password field shows a
			// fixed string resource, not the stored password.
			if (mListItemClickedPos == position) {
				viewHolder.txtFriendlyName.setTextAppearance(getActivity(),
						R.style.TextAppearance_White_FriendlyNameText);
				
				if (history != null) {
					viewHolder.txtHostName.setText(history.getHostname());
					viewHolder.txtMountPoint.setText(history.getMountpoint());
					viewHolder.txtUsername.setText(history.getUsername());
				}
				viewHolder.txtPassword.setText(R.string.fixed_length_password);
				if (history != null) {
					// Concatenating with a string turns the port value into text before display.
					viewHolder.txtPortNo.setText("" + history.getPort());
				}
				viewHolder.ivChevron
						.setImageResource(R.drawable.list_up_chevron);

				viewHolder.rlFriendlyName.setBackground(getResources()
						.getDrawable(R.color.dark_blue));
				viewHolder.rlConnectionDetail.setVisibility(View.VISIBLE);

			} else {
				viewHolder.rlConnectionDetail.setVisibility(View.GONE);
				viewHolder.rlFriendlyName.setBackground(getResources()
						.getDrawable(R.drawable.list_item_background));
				viewHolder.txtFriendlyName.setTextAppearance(
						getActivity(),
						R.style.TextAppearance_DarkBlue_SettingsItemSubText);
				viewHolder.ivChevron
						.setImageResource(R.drawable.list_item_down_chevron);
			}
		}
	}

	/**
	 * Caches the looked-up child views of a row; it is stored as the row's tag so that recycled
	 * rows skip findViewById.
	 */
	private class CorrectionHistoryViewHolder {
		TextView txtFriendlyName, txtHostName,
				txtMountPoint, txtUsername, txtPassword, txtPortNo;
		RelativeLayout rlConnectionDetail, rlFriendlyName;
		private ImageView ivChevron;

		CorrectionHistoryViewHolder() {
			txtFriendlyName = null;
			txtHostName = null;
			txtMountPoint = null;
			txtUsername = null;
			txtPassword = null;
			txtPortNo = null;
			rlConnectionDetail = null;
			rlFriendlyName = null;
			ivChevron = null;
		}
	}

	@Override
	public void onDestroy() {
		// The adapter holds the same list object, so clearing it here also empties the adapter's
		// data.
		if (null != mNtripHistoryList) {
			mNtripHistoryList.clear();
			mNtripHistoryList = null;
		}
		super.onDestroy();
	}

	/**
	 * Requires onCreateView to have run, since it uses the database handler and the message view.
	 * An existing adapter gets the new list; if there is no adapter yet and rows now exist, the
	 * list view is built.
	 */
	public void updateHistoryList() {
		mNtripHistoryList = (ArrayList<NtripHistory>) mDbHandler
				.getAllNtripHistories();
		if (mNtripHistoryList == null || mNtripHistoryList.size() == 0) {
			txtNoConnection.setVisibility(View.VISIBLE);
		} else {
			txtNoConnection.setVisibility(View.GONE);
		}
		if (mNtripHistoryListAdaptor != null) {
			mNtripHistoryListAdaptor.updateHistoryList(mNtripHistoryList);
		} else if (mNtripHistoryList != null && mNtripHistoryList.size() != 0) {
			// The list was empty before, so no adapter has been set up yet.
			setUpListView();
		}
	}

	/**
	 * The selection is posted so that it runs after the pending layout, as when called from
	 * onCreateView before the list has been drawn.
	 */
	public void setPointSelectionInList(final int iPos) {
		mListView.clearFocus();
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelection(iPos);
			}
		});
	}

}
