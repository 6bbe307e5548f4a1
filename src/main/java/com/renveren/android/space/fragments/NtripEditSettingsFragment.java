/*
 * Provides the form for editing one NTRIP connection: getInstance stores the seven values in the
 * argument bundle, and onCreateView copies them into the edit fields and wires the OK button.
 * onActivityCreated wires the source-table button; both buttons run validate, which checks host,
 * friendly name and port in that order. On success, OK hands the field texts and id to the host
 * activity's onNtripSettingsSave, while the source-table button passes trimmed values to
 * onSourceTableSelection, or shows an alert when there is no network. The host activity is taken
 * in onAttach only if it implements INtripSettingsFragment and is cleared in onDetach.
 * onActivityCreated and onResume use the views found in onCreateView, so they rely on that call
 * having run first.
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
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Util;

public class NtripEditSettingsFragment extends Fragment {
	protected final static String TAG = "NtripEditSettingsFragment";

	/**
	 * Host activity callback. It is null when the activity does not implement the interface, and
	 * again after onDetach; the OK button, onResume and setAlertMessage check it before use.
	 */
	private INtripSettingsFragment mINtripEditSettingsFragment;
	/** BUTTON FOR SOURCE TABLE BUTTON. */
	private Button mBtnSourceTable = null;
	/**
	 * EDIT TEXT for Mount Point and username and password.
	 */
	private EditText mEdittxtMountPoint = null, mEdittxtUsername = null,
			mEdittxtPassword = null;
	/**
	 * EDIT TEXT for host name and port.
	 */
	private EditText mEditTxtHostName = null, mEditTxtPort = null;
	/** ID of selected NTRIP Selection. */
	private Long mId = (long) -1;
	/** EDIT TEXT for Friendly Name. */
	private EditText mEditTxtFriendlyName = null;
	
	/** Ok Button. */
	private Button mBtnNext = null;
	/** The Space application class */
	private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

	/**
	 * This method creates the instance of NtripEditSettingsFragment and passes
	 * the NTRIP connection settings.
	 *
	 */
	public static NtripEditSettingsFragment getInstance(String sFriendlyName,
			String sHostName, String sPort, String sMountpoint,
			String sUserName, String sPassword, Long id) {
		// The keys written here must match the ones read in onCreateView. The id is unboxed into
		// putLong, so it must not be null.
		NtripEditSettingsFragment fragment = new NtripEditSettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("extra_ntrip_hostname", sHostName);
		bundle.putString("extra_ntrip_friendly_name",
				sFriendlyName);
		bundle.putString("extra_ntrip_port", sPort);
		bundle.putString("extra_mountPoint", sMountpoint);
		bundle.putString("extra_ntrip_username", sUserName);
		bundle.putString("extra_ntrip_password", sPassword);
		bundle.putLong("extra_ntrip_id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * This is fragment life cycle method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adjust-pan makes the window pan instead of resizing when the soft keyboard opens, so the
		// focused field stays on screen.
		this.getActivity().getWindow()
				.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_edit_ntrip_settings, container, false);

		mEdittxtMountPoint = (EditText) view
				.findViewById(R.id.etxtMountPoint);
		mEdittxtUsername = (EditText) view.findViewById(R.id.etxtUsername);
		mEdittxtPassword = (EditText) view.findViewById(R.id.etxtPassword);
		mBtnNext = (Button) view.findViewById(R.id.btnOk);
		mBtnSourceTable = (Button) view.findViewById(R.id.btnSourceTable);
		mEditTxtHostName = (EditText) view.findViewById(R.id.etxtHostName);
		mEditTxtFriendlyName = (EditText) view
				.findViewById(R.id.etxtFriendlyName);
		mEditTxtPort = (EditText) view.findViewById(R.id.etxtPortNumber);

		// Only getInstance sets these arguments, so the fragment must be created through it. A
		// missing key gives null for the strings and 0 for the id.
		Bundle bundle = getArguments();
		mEdittxtMountPoint.setText(bundle.getString(
				"extra_mountPoint"));
		mEdittxtUsername.setText(bundle.getString(
				"extra_ntrip_username"));
		mEdittxtPassword.setText(bundle.getString(
				"extra_ntrip_password"));
		mEditTxtHostName.setText(bundle.getString(
				"extra_ntrip_hostname"));
		mEditTxtFriendlyName.setText(bundle.getString(
				"extra_ntrip_friendly_name"));
		mEditTxtPort.setText(bundle.getString("extra_ntrip_port"));
		mId = bundle.getLong("extra_ntrip_id");

		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The correction status is reset before validation, so it changes even when the
				// input is rejected.
				mSpaceApplication
						.setCorrectionStatus(-1);
				// Only input that validate accepts is saved. The values passed on are the
				// untrimmed field texts.
				if (validate(false, false) && null != mINtripEditSettingsFragment) {
					mINtripEditSettingsFragment.onNtripSettingsSave(
							mEditTxtFriendlyName.getText().toString(),
							mEditTxtHostName.getText().toString(),
							mEditTxtPort.getText().toString(),
							mEdittxtMountPoint.getText().toString(),
							mEdittxtUsername.getText().toString(),
							mEdittxtPassword.getText().toString(), mId);
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both flags on the shared application object are cleared each time the hosting activity
		// is created.
		mSpaceApplication.setConnectionInProgress(false);
		mSpaceApplication
				.setNetworkChangeRequest(false);

		mBtnSourceTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is ignored; on success validate itself calls onSourceTableSelection
				// or shows the no-network alert.
				validate(true, false);
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The instanceof check means the cast cannot fail; for any other activity the listener
			// stays null.
			if (activity instanceof INtripSettingsFragment) {
				mINtripEditSettingsFragment = (INtripSettingsFragment) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mINtripEditSettingsFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mINtripEditSettingsFragment) {
			mINtripEditSettingsFragment.onNtripFragmentResume();
		}
		// A friendly name of only spaces trims to empty, so for example "   " also takes focus and
		// asks the keyboard to open, while any visible text leaves focus alone.
		if (mEditTxtFriendlyName.getText().toString() != null
				&& TextUtils.isEmpty(mEditTxtFriendlyName.getText().toString()
						.trim())) {
			mEditTxtFriendlyName.requestFocus();

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditTxtFriendlyName,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Contract the host activity must fulfil. The parameter order of onSourceTableSelection
	 * differs from onNtripSettingsSave: hostname comes before friendlyname, and password before
	 * userName.
	 */
	public interface INtripSettingsFragment {
		void onNtripSettingsSave(String friendlyname, String hostname,
				String port, String mountingPoint, String userName,
				String password, Long id);

		void onSourceTableSelection(String hostname, String friendlyname,
				String port, String mountingPoint, String password,
				String userName, long id);

		void onNtripFragmentResume();

		void showAlert(int message, int title);
	}

	/**
	 * Alerts go through the host activity, so they are dropped while no host is attached.
	 */
	private void setAlertMessage(int message, int title) {
		if (null != mINtripEditSettingsFragment) {
			mINtripEditSettingsFragment.showAlert(message, title);
		}
	}

	/**
	 * Checks run in the order host, friendly name, port. Only the first failure raises an alert
	 * and takes focus. Both callers here pass false for bIsFromService. Returns whether all three
	 * checks pass.
	 */
	private boolean validate(boolean bIsFromSourceTable, boolean bIsFromService) {
		String sFriendlyName = mEditTxtFriendlyName.getText().toString().trim();
		String sHostName = mEditTxtHostName.getText().toString().trim();
		String sPort = mEditTxtPort.getText().toString().trim();
		String sPassword = mEdittxtPassword.getText().toString().trim();

		String sMountPoint = mEdittxtMountPoint.getText().toString().trim();
		String sUsername = mEdittxtUsername.getText().toString().trim();

		// Example: host filled, friendly name blank, port empty gives only the friendly-name alert
		// and focus, and validate returns false; the port is not checked until the name passes.
		if (TextUtils.isEmpty(sHostName)) {
			setAlertMessage(R.string.please_enter_host_name_or_ip_address,
					R.string.alert);
			setFocus(mEditTxtHostName);
		} else if (TextUtils.isEmpty(sFriendlyName)) {
			setAlertMessage(R.string.please_enter_friendly_name, R.string.alert);
			setFocus(mEditTxtFriendlyName);
		} else if (TextUtils.isEmpty(sPort) || !Util.isValidPort(sPort)) {
			setAlertMessage(R.string.please_enter_port_no, R.string.alert);
			setFocus(mEditTxtPort);
		} else {
			// Only the source-table caller triggers a callback here; the OK caller just receives
			// true and saves by itself.
			if (bIsFromSourceTable && !bIsFromService) {
				if (Util.isNetworkAvailable(getActivity())) {
					mINtripEditSettingsFragment.onSourceTableSelection(
							sHostName, sFriendlyName, sPort, sMountPoint,
							sPassword, sUsername, mId);
				} else {
					mINtripEditSettingsFragment
							.showAlert(
									R.string.please_check_your_internet_connectivity,
									R.string.alert);
				}
			}

			// The keyboard is hidden on every passing path, including the no-network alert, which
			// still returns true.
			hideKeyboard();
			return true;
		}
		return false;

	}

	private void setFocus(View view) {
		view.requestFocus();
		// This overwrites the adjust-pan mode set in onCreate, so the keyboard stays visible for
		// correcting the field.
		getActivity().getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void hideKeyboard() {
		Util.hideKeyboard(getActivity());
	}

}
