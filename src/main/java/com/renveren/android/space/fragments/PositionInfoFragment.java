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
 * Fragment listing position information
 * 
 */
public class PositionInfoFragment extends ListFragment {
	private ArrayListAdapter arrayListAdapter = null;
	private ArrayList<ListViewHolder> mArrayListPosition = null;
	private IPositionInfoFragment mPositionInfoFragment = null;

	/**
	 * This method updates the positional information shown in the list.
	 * 
	 * @param mArrayList
	 */
	public void updateValue(ArrayList<ListViewHolder> mArrayList) {
		// This must only be called after onActivityCreated, because until then the adapter is
		// null.
		arrayListAdapter.updateValue(mArrayList);
	}

	/**
	 * This method providing instance of PositionInfoFragment
	 * 
	 * @return PositionInfoFragment
	 */
	public static PositionInfoFragment getInstance() {
		return new PositionInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Sets up the list adapter and the empty text once the activity is created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new empty list is created each time the activity is created. The empty text shows
		// until updateValue supplies rows.
		mArrayListPosition = new ArrayList<ListViewHolder>();
		arrayListAdapter = new ArrayListAdapter(getActivity(),
				mArrayListPosition);
		setListAdapter(arrayListAdapter);
		setEmptyText(getActivity().getString(
				R.string.no_position_information_obtained));

	}

	/**
	 * This method is called after the view is created.
	 * 
	 * @param view
	 * @param savedInstanceState
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setBackgroundColor(
				getResources().getColor(R.color.light_grayish_cyan));
		getListView().setDividerHeight(Constants.LISTVIEW_DIVIDER_HEIGHT);

		// A cache colour hint of 0 makes the scrolling cache transparent, so the grey background
		// stays visible while scrolling.
		getListView().setCacheColorHint(0);
	}

	/**
	 * interface for position fragment callback
	 * 
	 * 
	 */
	public interface IPositionInfoFragment {
		public void onPositionFragmentResumed();
	}

	/**
	 * Item clicks do nothing.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * This method associate callback to activity on which fragment is attached.
	 * 
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching fails unless the activity implements the callback, which onResume calls
		// without a null check.
		if (activity instanceof IPositionInfoFragment) {
			mPositionInfoFragment = (IPositionInfoFragment) activity;
		} else {
			throw new ClassCastException(
					activity.toString()
							+ " must implement PositionInfoFragment.IPositionInfoFragment");
		}
	}

	/**
	 * Notifies the activity that the fragment has resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPositionInfoFragment.onPositionFragmentResumed();
	}
}
