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
import com.renveren.android.space.entity.DipHistory;

import java.util.ArrayList;

/**
 * This class deals with functionality for DIP connection history list.
 * This class displays list of all saved DIP connections. When user
 * selects a history then this DIP connection is selected and its details
 * are expanded in the list. User can add more DIP server connections.
 */
public class DipHistoryFragment extends Fragment {

    /** Fragment Self referennce */
    private static DipHistoryFragment mDipHistoryFragment;
    
    /** List view object for DIP history fragment */
    private ListView mListView = null;
    /** On no connection text view. If no DIP connection exist then display this text message */
    private TextView txtNoConnection = null;
    /** List Item Adaptor */
    private DipHistoryListAdaptor mDipHistoryListAdaptor = null;
    /** List of DIP histories */
    private ArrayList<DipHistory> mDipHistoryList = null;
    /** On list item click position */
    private int mListItemClickedPos = -1;
    /** Interface object for DIP history fragment */
    private InDipHistoryFragment mInDipHistoryFragment = null;
    /** Database handler for DIP connections */
    private SpaceContentProvider mDbHandler = null;
    /** Add button for DIP history list */
    private ImageButton mImageButtonAddNew = null;
    /** Next button to select DIP history and proceed further for connection */
    private ImageButton mImageButtonNext = null;
    /** Flag to enable next button on item click */
    private boolean mIsButtonEnabled = false;
    /** Flag true to repeat the next button action when the view is created */
    private boolean mIsDialogShown = false;
    /** Application reference */
    private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same instance survives rotation, so the selected row, the next button state and the
        // repeat flag all carry over into the new view.
        super.onCreate(savedInstanceState);
        /*
         * Keep this fragment instance across configuration changes.
         */
        setRetainInstance(true);
    } /* End of onCreate override method */

    /**
     * {@inheritDoc} This method will return the UI component assigned to this
     * fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dip_history, container, false);
        mImageButtonAddNew = (ImageButton) view.findViewById(R.id.imagebtnaddNew);
        mDbHandler = SpaceContentProvider.getInstance(getActivity());
        mImageButtonNext = (ImageButton) view.findViewById(R.id.imagebtnnext);
        // The view is rebuilt after a configuration change, so the next button takes its enabled
        // state from the retained flag rather than the layout default.
        mImageButtonNext.setEnabled(mIsButtonEnabled);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInDipHistoryFragment.onNextButtonClickDipHistoryFragment();
            }
        });
        mImageButtonAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInDipHistoryFragment.onAddButtonClickDipHistoryFragment();
            }
        });
        // When the flag is set, the next button action runs again as soon as the view is rebuilt.
        // The host listener must already be attached here.
        if(mIsDialogShown){
            mInDipHistoryFragment.onNextButtonClickDipHistoryFragment();
        }
        initView(view);
        // A row selected before the view was rebuilt is scrolled back into view. -1 means nothing
        // is selected.
        if (mListItemClickedPos != -1) {
            setPointSelectionInList(mListItemClickedPos);
        }
        return view;
    } /* End of onCreateView override method */

    /**
     * Create new instance for this fragment
     * 
     * @return self reference
     */
    public static DipHistoryFragment getInstance() {
        // Every call makes a new fragment and overwrites the static reference, which then holds
        // only the latest instance.
        mDipHistoryFragment = new DipHistoryFragment();
        return mDipHistoryFragment;
    } /* End of getInstance method */

    /**
     * initialize the view components and their respective data.
     */
    private void initView(View view) {
        // This in-progress flag is set here and cleared again in onDetach.
        mSpaceApplication.setConnectionInProgress(true);
        mSpaceApplication.setNetworkChangeRequest(false);
        mListView = (ListView) view.findViewById(R.id.lvConnectionDetails);
        txtNoConnection = (TextView) view.findViewById(R.id.txtNoConnection);
        // fetch all DIP histories from db
        mDipHistoryList = (ArrayList<DipHistory>) mDbHandler.getAllDipHistories();
        // A null or empty history shows the no-connection text and leaves the adapter null. A
        // later updateHistoryList call relies on that null adapter to set up the list once entries
        // exist.
        if (mDipHistoryList == null || mDipHistoryList.size() == 0) {
            txtNoConnection.setVisibility(View.VISIBLE);
            mDipHistoryListAdaptor = null;
            return;
        }
        setUpListView();
    } /* End of initView method */
    
    /**
     * Set up list view
     */
    private void setUpListView() {
        // This is reached only when there is at least one entry, so the empty message is hidden.
        txtNoConnection.setVisibility(View.GONE);
       
        mDipHistoryListAdaptor = new DipHistoryListAdaptor(getActivity(), mDipHistoryList);
        mListView.setAdapter(mDipHistoryListAdaptor);
        this.registerForContextMenu(mListView);
        mListView.invalidate();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a new row selects and expands it and enables next. Tapping the selected
                // row again deselects it, disables next, sends null and false to the host, and
                // resets the position to -1.
                if (mListItemClickedPos != position) {
                    mIsButtonEnabled = true;
                    mImageButtonNext.setEnabled(mIsButtonEnabled);
                    mListItemClickedPos = position;
                    // The adapter shares this list, so the clicked position indexes the same entry
                    // that is shown.
                    DipHistory dipHistory = mDipHistoryList.get(position);
                    if (dipHistory != null) {
                        mInDipHistoryFragment.onDipConnectionSelectedFromHistory(dipHistory, true);
                    }
                } else {
                    mIsButtonEnabled = false;
                    mImageButtonNext.setEnabled(mIsButtonEnabled);
                    mInDipHistoryFragment.onDipConnectionSelectedFromHistory(null, false);
                    mListItemClickedPos = -1;
                }
                // Invalidating rebinds every visible row, so the previously expanded row collapses
                // and the new one expands.
                mDipHistoryListAdaptor.notifyDataSetInvalidated();
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The host receives the entry's own id, not the list position the adapter reports
                // as the item id.
                DipHistory dipHistory = mDipHistoryList.get(position);
                if (dipHistory != null) {
                    mInDipHistoryFragment.onDipListItemLongClicked(dipHistory.getId());
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    } /* End of setUpListView */
    
       

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof InDipHistoryFragment) {
                mInDipHistoryFragment = (InDipHistoryFragment) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    } /* End of onAttach override method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // This clears the in-progress flag set in initView. The listener is released so the
        // fragment keeps no reference to the old activity.
        mSpaceApplication.setConnectionInProgress(false);
        mInDipHistoryFragment = null;
    } /* End of onDetach override method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // The host is told on every resume; skipped when it does not implement the interface.
        if (mInDipHistoryFragment != null) {
            mInDipHistoryFragment.onDipHistoryFragmentResume();
        }
    } /* End of onResume method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The adapter holds this same list object, so clearing it also empties the adapter's data.
        if (mDipHistoryList != null) {
            mDipHistoryList.clear();
            mDipHistoryList = null;
        }
        super.onDestroy();
    } /* End of onDestroy method */

    /**
     * Custom adaptor class to display list view with values
     */
    private class DipHistoryListAdaptor extends BaseAdapter {

        /**
         * This is the same list object the fragment holds until updateHistoryList swaps in a new
         * one.
         */
        private ArrayList<DipHistory> historyList = null;
        private LayoutInflater mInflator = null;

        public DipHistoryListAdaptor(Context context, ArrayList<DipHistory> historyList) {
            mInflator = LayoutInflater.from(context);
            this.historyList = historyList;
        }

        public void updateHistoryList(ArrayList<DipHistory> historyList) {
            this.historyList = historyList;
            // This notifies through the fragment's field, which refers to this adapter once
            // setUpListView has run.
            mDipHistoryListAdaptor.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (historyList != null) {
                return historyList.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, not database ids.
            return position;
        }

        @Override
        public DipHistory getItem(int position) {
            DipHistory dipHistory = null;
            // A position at or past the end yields null. Callers skip text binding when they get
            // null.
            if (position < historyList.size()) {
                dipHistory = historyList.get(position);
            }
            return dipHistory;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows start collapsed with default styles. Recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.dip_history_list_item, parent, false);
                CorrectionHistoryViewHolder holder = new CorrectionHistoryViewHolder();
                holder.txtFriendlyName = (TextView) convertView.findViewById(R.id.txtFriendlyName);
                holder.txtFriendlyName.setTextAppearance(getActivity(),
                        R.style.TextAppearance_ListSubText);
                holder.txtHostName = (TextView) convertView.findViewById(R.id.txtHostNameValue);
                holder.txtPortNo = (TextView) convertView.findViewById(R.id.txtPortNoValue);
                holder.ivChevron = (ImageView) convertView.findViewById(R.id.ivchevron);
                holder.ivChevron.setImageResource(R.drawable.list_item_down_chevron);
                holder.rlConnectionDetail = (RelativeLayout) convertView
                        .findViewById(R.id.rl_connection_detail);
                holder.rlConnectionDetail.setVisibility(View.GONE);
                holder.rlFriendlyName = (RelativeLayout) convertView
                        .findViewById(R.id.rl_friendly_name);
                holder.rlFriendlyName.setBackground(getResources().getDrawable(
                        R.drawable.list_item_background));
                fillHistoryDetails(holder, position, convertView);
                convertView.setTag(holder);
            } else {
                CorrectionHistoryViewHolder viewHolder = (CorrectionHistoryViewHolder) convertView
                        .getTag();
                fillHistoryDetails(viewHolder, position, convertView);
            }
            return convertView;
        } /* End of getView method */

        /**
         * This method will fill data into the view components
         * 
         * @param holder View holder object
         * @param position Position of the item in the list
         * @param convertView View object to update data
         */
        private void fillHistoryDetails(CorrectionHistoryViewHolder holder, int position,
                View convertView) {
            // Both branches below reset every styled property, so a recycled row never keeps the
            // expanded look of its previous position.
            if (historyList == null) {
                return;
            }
            DipHistory dipHistory = getItem(position);
            if (dipHistory != null) {
                holder.txtFriendlyName.setText(dipHistory.getFriendlyname());
            }
            // Only the row at the remembered click position is expanded. Host and port are written
            // only for that row. Collapsed rows keep their old detail text, but it is hidden.
            if (mListItemClickedPos == position) {
                holder.txtFriendlyName.setTextAppearance(getActivity(),
                        R.style.TextAppearance_White_FriendlyNameText);
                if (dipHistory != null) {
                    holder.txtHostName.setText(dipHistory.getHostname());
                    // This converts the port to text for the label.
                    holder.txtPortNo.setText(dipHistory.getPort() + "");
                }
                holder.ivChevron.setImageResource(R.drawable.list_up_chevron);
                holder.rlFriendlyName.setBackground(getResources().getDrawable(R.color.dark_blue));
                holder.rlConnectionDetail.setVisibility(View.VISIBLE);
            } else {
                holder.rlConnectionDetail.setVisibility(View.GONE);
                holder.rlFriendlyName.setBackground(getResources().getDrawable(
                        R.drawable.list_item_background));
                holder.txtFriendlyName.setTextAppearance(getActivity(),
                        R.style.TextAppearance_DarkBlue_SettingsItemSubText);
                holder.ivChevron.setImageResource(R.drawable.list_item_down_chevron);
            }
        } /* End of fillHistoryDetails method */
    }/* End of DipHistoryListAdaptor class */

    /**
     * Inner class for holding and tagging the attributes for the list view
     */
    private class CorrectionHistoryViewHolder {
        private TextView txtFriendlyName = null;
        private TextView txtHostName = null;
        private TextView txtPortNo = null;
        private RelativeLayout rlConnectionDetail = null;
        private RelativeLayout rlFriendlyName = null;
        private ImageView ivChevron = null;
    }/* End of CorrectionHistoryViewHolder class */

    /**
     * Interface class for communicating between this fragment and the host
     * activity
     */
    public interface InDipHistoryFragment {
        /**
         * During on add button click of DIP history fragment
         */
        public void onAddButtonClickDipHistoryFragment();

        /**
         * During on next button click of DIP history
         */
        public void onNextButtonClickDipHistoryFragment();

        /**
         * During on item click of DIP list items
         * 
         * @param dipHistory DipHistory object
         * @param mIsConnectButtonEnabled True button enabled
         */
        public void onDipConnectionSelectedFromHistory(DipHistory dipHistory, boolean mIsConnectButtonEnabled);

        /**
         * During on resume of DIP history fragment
         */
        public void onDipHistoryFragmentResume();

        /**
         * During on list item long click
         * 
         * @param id Row id of the item
         */
        public void onDipListItemLongClicked(long id);

    } /* End of InDipHistoryFragment class */

    /**
     * This method will set the flag that repeats the next button action
     * when the view is created.
     * 
     * @param dialogShown Flag
     */
    public void setDialogStatus(boolean dialogShown){
        mIsDialogShown = dialogShown;
    }
    
    /**
     * This method will update History List by reffering to the DB table
     */
    public void updateHistoryList() {
        // fetch all DIP histories from db
        mDipHistoryList = (ArrayList<DipHistory>) mDbHandler.getAllDipHistories();
        // The empty message follows the freshly loaded list on every refresh.
        if (mDipHistoryList == null || mDipHistoryList.size() == 0) {
            txtNoConnection.setVisibility(View.VISIBLE);
        } else {
            txtNoConnection.setVisibility(View.GONE);
        }
        // list view was never set up because the list was empty at start
        if (mDipHistoryListAdaptor == null) {
            // If the list is still empty, the list view stays unset until a later refresh finds
            // entries.
            if (mDipHistoryList != null && mDipHistoryList.size() != 0) {
                setUpListView();
            }
            return;
        }
        // The adapter switches to the new list object and redraws.
        mDipHistoryListAdaptor.updateHistoryList(mDipHistoryList);
    } /* End of updateHistoryList method */
    
    /**
     * This method will update selection in the list.
     * This method is used to scroll list to selected position.
     * @param iPos position of the selected item
     */
    public void setPointSelectionInList(final int iPos)
    {
        // Focus is cleared first so a focused child does not pull the list back from the requested
        // position.
        mListView.clearFocus();
        // The selection is posted to run after pending layout. When this is called from
        // onCreateView, the list has not been laid out yet.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(iPos);
            }
        });       
    } /* End of setPointSelectionInList method */
    
    
} /* End of DipHistoryFragment class */
