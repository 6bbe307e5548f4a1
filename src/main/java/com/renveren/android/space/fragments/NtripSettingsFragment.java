/*
 * Collects the NTRIP caster's friendly name, host and port, pre-filled from the arguments set by
 * getInstance, and passes them to the host activity through INtripSettingsFragment once they pass
 * validation. getInstance stores the three values in the argument bundle, onCreate copies them
 * into fields, and onCreateView puts them into the edit texts. Both buttons wired in
 * onActivityCreated run validate. It reports the first empty or bad field through showAlert, and
 * otherwise calls onSourceTableSelection (only when a network is available) or
 * onEnterMountPointSelection. The keyboard is hidden on pause, on detach and after fields pass
 * validation.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Util;

/**
 * {@link Fragment} subclass to perform connect to NTRIP server.
 * 
 */
public class NtripSettingsFragment extends Fragment {

	/**
	 * Declaring required variables
	 */
	private INtripSettingsFragment mINtripSettingsFragment;
	private Button mBtnMountPoint = null;
	private Button mBtnSourceTable = null;
	private EditText mEditTxtHostName = null;
	private EditText mEditTxtPort = null;
	private EditText mEditTxtFriendlyName = null;
	private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;
	/**
	 * These start as empty strings, so the edit texts show nothing when no arguments were set;
	 * onCreate overwrites them with the bundle values, which are null for any key absent from the
	 * bundle.
	 */
	private String mFriendlyName = "", mHostName = "", mPort = "";

	/**
	 * Interface to perform callback of fragment
	 * 
	 */
	public interface INtripSettingsFragment {
		/**
		 * Receives trimmed, non-empty values after validation, and only when a network is
		 * available.
		 */
		public void onSourceTableSelection(String hostName,
				String friendlyName, String port);

		public void onMountPointSelection();

		/**
		 * Receives the trimmed, validated values for the mount point button, without any network
		 * check.
		 */
		public void onEnterMountPointSelection(String hostName,
				String friendlyName, String port);

		public void showAlert(int message, int title);

		public void onNtripFragmentResume();
	}

	/**
	 * 
	 * @param friendlyNameOld
	 * @param hostNameOld
	 * @param portOld
	 * @return NtripSettingsFragment
	 */
	public static NtripSettingsFragment getInstance(String friendlyNameOld,
			String hostNameOld, String portOld) {
		// The keys written here must match the ones read back in onCreate.
		NtripSettingsFragment fragment = new NtripSettingsFragment();
		Bundle args = new Bundle();
		args.putString("extra_ntrip_hostname", hostNameOld);
		args.putString("extra_ntrip_friendly_name", friendlyNameOld);
		args.putString("extra_ntrip_port", portOld);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes, so onCreate does not
		// run again and the argument values are not re-read.
		setRetainInstance(true);
		// ADJUST_PAN pans the window to keep the focused field visible above the soft keyboard,
		// instead of resizing the layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Bundle args = getArguments();
		if (args != null) {
			mFriendlyName = args
					.getString("extra_ntrip_friendly_name");
			mHostName = args.getString("extra_ntrip_hostname");
			mPort = args.getString("extra_ntrip_port");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ntrip_settings,
				container, false);
		mBtnMountPoint = (Button) view.findViewById(R.id.btnMountPoint);
		mBtnSourceTable = (Button) view.findViewById(R.id.btnSourceTable);
		mEditTxtHostName = (EditText) view.findViewById(R.id.etxtHostName);
		mEditTxtFriendlyName = (EditText) view.findViewById(R.id.etxtFriendlyName);
		mEditTxtPort = (EditText) view.findViewById(R.id.etxtPortNumber);
		mEditTxtFriendlyName.setText(mFriendlyName);
		mEditTxtHostName.setText(mHostName);
		mEditTxtPort.setText(mPort);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mINtripSettingsFragment != null) {
			mINtripSettingsFragment.onNtripFragmentResume();
		}
		if (mEditTxtFriendlyName.getText().toString() != null){
			// When the friendly name is blank after trimming, it takes focus and the keyboard is
			// requested implicitly, so a new entry starts at that field.
			if(TextUtils.isEmpty(mEditTxtFriendlyName.getText().toString().trim())){
				mEditTxtFriendlyName.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditTxtFriendlyName, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Resets the shared application's connection flags whenever this screen's activity is
		// created, before any request can be made from it.
		mSpaceApplication.setConnectionInProgress(false);
		mSpaceApplication.setNetworkChangeRequest(false);
		mBtnMountPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag pair picks the branch in validate: (false, true) here leads to
				// onEnterMountPointSelection, and (true, false) from the source table button leads
				// to onSourceTableSelection.
				validate(false, true);
			}
		});

		mBtnSourceTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validate(true, false);
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface leaves the callback null. Only
			// setAlertMessage and onResume check for that.
			if (activity instanceof INtripSettingsFragment) {
				mINtripSettingsFragment = (INtripSettingsFragment) activity;
			}

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps the fragment from calling back into an activity it is no
		// longer attached to.
		mINtripSettingsFragment = null;
		hideKeyboard();
	}

	/**
	 * This function used for validating edit text
	 * 
	 * @param isSourceTableSelection
	 * @param isMountPointSelection
	 */
	private void validate(boolean isSourceTableSelection,
			boolean isMountPointSelection) {
		// All three values are trimmed, so a field holding only spaces counts as empty.
		String friendlyName = mEditTxtFriendlyName.getText().toString().trim();
		String hostName = mEditTxtHostName.getText().toString().trim();
		String portNB = mEditTxtPort.getText().toString().trim();
		// Checks run in the order host, friendly name, port, and only the first failing field gets
		// an alert and focus; with both host and port blank, only the host message is shown.
		if (TextUtils.isEmpty(hostName)) {
			setAlertMessage(R.string.please_enter_host_name_or_ip_address,
					R.string.alert);
			setFocus(mEditTxtHostName);
		}else if (TextUtils.isEmpty(friendlyName)) {
			setAlertMessage(R.string.please_enter_friendly_name,
					R.string.alert);
			setFocus(mEditTxtFriendlyName);
		}else if (TextUtils.isEmpty(portNB) || !Util.isValidPort(portNB)) {
			setAlertMessage(R.string.please_enter_port_no, R.string.alert);
			setFocus(mEditTxtPort);
		} else {
			// For the source table, a missing network is reported through the callback directly,
			// and the keyboard is still hidden afterwards.
			if (isSourceTableSelection && !isMountPointSelection) {
				if (Util.isNetworkAvailable(getActivity())) {
					mINtripSettingsFragment.onSourceTableSelection(hostName,
							friendlyName, portNB);
				} else {
					mINtripSettingsFragment.showAlert(
							R.string.please_check_your_internet_connectivity,
							R.string.alert);
				}
			} else if (isMountPointSelection) {
				mINtripSettingsFragment.onEnterMountPointSelection(hostName,
						friendlyName, portNB);
			}
			// Reached in both branches once all fields pass, including the no-network case.
			hideKeyboard();

		}
	}

	/**
	 * This method shows an alert through the callback, if one is attached
	 * 
	 * @param message
	 * @param title
	 */
	private void setAlertMessage(int message, int title) {
		if (mINtripSettingsFragment != null) {
			mINtripSettingsFragment.showAlert(message, title);
		}
	}

	/**
	 * This method setting focus
	 * 
	 * @param view
	 */
	private void setFocus(View view) {
		view.requestFocus();
		// Forces the soft keyboard to show, so the user can correct the focused field at once.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * This method hide keyboard
	 */
	private void hideKeyboard() {
		Util.hideKeyboard(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}
}
