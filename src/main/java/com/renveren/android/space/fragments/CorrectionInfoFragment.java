package com.renveren.android.space.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renveren.android.space.R;
import com.renveren.android.space.common.ArrayListAdapter;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.modal.ListViewHolder;

import java.util.ArrayList;

/**
 *
 * <code><pre>
 * CLASS:
 * 	 A fragment for showing the correction information.
 *
 * RESPONSIBILITIES:
 * 	 show the correction information inside a list fragment.
 *
 * COLABORATORS:
 * 	 FragmentActivity,Fragment
 *
 * USAGE:
 *    See each method.
 *
 * </pre></code>
 *
 * @category Fragment
 * @see Fragment
 * @see ListFragment
 *
 */
public class CorrectionInfoFragment extends ListFragment {


    /**
     * Adapter exists only after onActivityCreated, so updateValue calls made before then are
     * dropped.
     */
    private ArrayListAdapter arrayListAdapter = null;
    /**
     * Backing list handed to the adapter; it starts empty, so the empty text shows until the first
     * update.
     */
    private ArrayList<ListViewHolder> mArrayListPosition = null;
    // Reference to the FragmentActivity which need to implements the ICorrectionInfoFragment
    // to communicate the Fragment onResume event.
    private ICorrectionInfoFragment mICorrectionInfoFragment = null;

    /**
     * Static factory method.
     * @return Instance of a CorrectionInfoFragment
     */
    public static CorrectionInfoFragment getInstance() {
        return new CorrectionInfoFragment();
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity)
     * and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     * See Also:  See Android Developer for more info.
     * @param savedInstanceState of this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to instantiate the view.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container if non-null, this is the parent view that the fragment's UI will be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called when the fragment's activity has been created
     * and this fragment's view hierarchy instantiated.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate so each new activity gets an adapter bound to its own
        // context.
        mArrayListPosition = new ArrayList<ListViewHolder>();

        arrayListAdapter = new ArrayListAdapter(getActivity(), mArrayListPosition);
        setListAdapter(arrayListAdapter);

        // ListFragment supports setEmptyText only with its default list layout, which onCreateView
        // keeps by returning the super view.
        setEmptyText(getActivity().getString(R.string.no_correction_information_obtained));

    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before
     * any saved state has been restored in to the view.
     * @param view The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list view exists here because super.onViewCreated has run and the default
        // ListFragment layout is used.
        getListView().setBackgroundColor(getResources().getColor(R.color.light_grayish_cyan));
        getListView().setDividerHeight(Constants.LISTVIEW_DIVIDER_HEIGHT);
        // A transparent cache hint keeps the custom background visible while the list scrolls.
        getListView().setCacheColorHint(0);

    }

    /**
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the callback; onResume dereferences it without a null check.
        if (activity instanceof ICorrectionInfoFragment) {
            mICorrectionInfoFragment = (ICorrectionInfoFragment) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement CorrectionInfoFragment.ICorrectionInfoFragment");
        }
    }

    /**
     * Called when the Fragment is visible to the user.
     * This is generally tied to Activity.onResume of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Lets the host push fresh rows through updateValue each time the list becomes visible.
        mICorrectionInfoFragment.onFragmentResumed();
    }

    /**
     * List item click listener.
     * @param l ListView
     * @param v View
     * @param position of the item clicked
     * @param id id of the row
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * Updates the list with the given correction data.
     * @param arnmeaCorrectionDataHolder list of correction data rows
     */
    public void updateValue(ArrayList<ListViewHolder> arnmeaCorrectionDataHolder) {
        // Null until onActivityCreated has run; earlier data is not buffered and must be sent
        // again after resume.
        if (arrayListAdapter != null) {
            arrayListAdapter.updateValue(arnmeaCorrectionDataHolder);

        }

    }

    //All the fragment listener registered interfaces.

    /**
     * Interfaces for updating UI when fragment resumed
     */
    public interface ICorrectionInfoFragment {
        /**
         * Called on every onResume, not only the first, so the host should tolerate repeated
         * calls.
         */
        public void onFragmentResumed();

    }

}
