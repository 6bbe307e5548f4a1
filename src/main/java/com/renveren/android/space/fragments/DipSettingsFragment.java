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
 * This class will receive and validate DIP server details.
 * User needs to enter host name or ip address, port no and
 * friendly name for DIP server. Valid details are passed to
 * the host activity.
 */
public class DipSettingsFragment extends Fragment {

    /** Connect button for DIP connection setting fragment */
    private Button mBtnConnect = null;
    /** Host name edit text for DIP connection setting fragment */
    private EditText mEditTxtHostName = null;
    /** DIP connection friendly name edit text for DIP connection setting fragment */
    private EditText mEditTxtFriendlyName = null;
    /** Port no edit text for DIP connection setting fragment */
    private EditText mEditTxtPort = null;
    /** Interface object for DIP connection setting fragment */
    private IDipSettingsFragment mIDipSettingsFragment;
    /** Application reference */
    private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

    /**
     * Create new instance of this fragment
     * 
     * @return DipSettingsFragment instance
     */
    public static DipSettingsFragment getInstance() {
        // A plain new instance is returned, and no static reference is kept.
        return new DipSettingsFragment();
    } /* End of getInstance method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Keep this fragment instance across configuration changes.
         */
        setRetainInstance(true);
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        // The activity is available here because onAttach runs before onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    } /* End of onCreate override method */

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dip_settings, container, false);
        mBtnConnect = (Button) view.findViewById(R.id.btnOk);
        mEditTxtHostName = (EditText) view.findViewById(R.id.etxtHostName);
        mEditTxtFriendlyName = (EditText) view.findViewById(R.id.etxtFriendlyName);
        mEditTxtPort = (EditText) view.findViewById(R.id.etxtPortNumber);
        return view;
    } /* End of onCreateView override method */
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // The host is told on every resume; skipped when it does not implement the interface.
        if (mIDipSettingsFragment != null) {
            mIDipSettingsFragment.onDipFragmentResume();
        }
        // An empty or blank friendly name gets focus and an implicit keyboard request, so typing
        // can start at once.
        if (mEditTxtFriendlyName.getText() != null
                && TextUtils.isEmpty(mEditTxtFriendlyName.getText().toString().trim())) {
            mEditTxtFriendlyName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditTxtFriendlyName, InputMethodManager.SHOW_IMPLICIT);
        }
    } /* End of onResume method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This clears the in-progress flag that the history list sets.
        mSpaceApplication.setConnectionInProgress(false);
        mSpaceApplication.setNetworkChangeRequest(false);
        // The listener is attached here because onCreateView has already assigned the button by
        // this point.
        mBtnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validate();
            }
        });
        super.onActivityCreated(savedInstanceState);
    } /* End of onActivityCreated override method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is assigned only when the host implements the interface. Otherwise it
            // stays null.
            if (activity instanceof IDipSettingsFragment) {
                mIDipSettingsFragment = (IDipSettingsFragment) activity;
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
        mIDipSettingsFragment = null;
        hideKeyboard();
    } /* End of onDetach override method */

    /**
     * Interface class for communicating between this fragment and the host
     * activity
     */
    public interface IDipSettingsFragment {
        /**
         * During onresume of DIP connection setting fragment
         */
        public void onDipFragmentResume();

        /**
         * During connect button click on this fragment with valid details
         * 
         * @param hostName Host name or ip address entered by user 
         * @param port Port no entered by user
         * @param friendlyName Connection friendly name entered by user 
         */
        public void onSaveDipSettings(String hostName, String port, String friendlyName);

        /**
         * This method will display alert message 
         * @param mesageResId Message resource id taken from strings file 
         * @param titleResId Alert message title strings file resource id 
         */
        public void showAlert(int mesageResId, int titleResId);
    } /* End of IDipSettingsFragment class */

    /**
     * Validate all the editText values for DIP settings fragment
     */
    private void validate() {
        // All three values are trimmed, so whitespace-only input counts as empty and stored values
        // carry no outer spaces.
        String hostName = mEditTxtHostName.getText().toString().trim();
        String port = mEditTxtPort.getText().toString().trim();
        String friendlyName = mEditTxtFriendlyName.getText().toString().trim();

        // Fields are checked in the order host, friendly name, port. Only the first failure is
        // reported, and focus moves to that field.
        if (TextUtils.isEmpty(hostName)) {
            setAlertMessage(R.string.please_enter_host_name_or_ip_address, R.string.alert);
            setFocus(mEditTxtHostName);
        } else if (TextUtils.isEmpty(friendlyName)) {
            setAlertMessage(R.string.please_enter_friendly_name, R.string.alert);
            setFocus(mEditTxtFriendlyName);
        } else if (TextUtils.isEmpty(port) || !Util.isValidPort(port)) {
            setAlertMessage(R.string.please_enter_port_no, R.string.alert);
            setFocus(mEditTxtPort);
        } else {
            // Connectivity is checked only after all inputs pass. The keyboard is hidden whether
            // or not the save goes ahead.
            if (Util.isNetworkAvailable(getActivity())) {
                // The port is handed over as trimmed text, not as a number.
                mIDipSettingsFragment.onSaveDipSettings(hostName, port, friendlyName);
            } else {
                mIDipSettingsFragment.showAlert(R.string.please_check_your_internet_connectivity, R.string.alert);
            }
            hideKeyboard();

        }
    } /* End of validate method */

    /**
     * Setting focus to the edit box.
     * 
     * @param view Object of View
     */
    private void setFocus(View view) {
        view.requestFocus();
        // The focused field gets the keyboard forced visible through the window's soft input mode.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    } /* End of setFocus method */

    /**
     * Hide the keyboard
     */
    private void hideKeyboard() {
        Util.hideKeyboard(getActivity());
    } /* End of hideKeyboard method */

    /**
     * This method will display alert message to the user
     * 
     * @param iMessageResourceId Message resource id string
     * @param iTitleResourceId Title resource id string
     */
    private void setAlertMessage(int iMessageResourceId, int iTitleResourceId) {
        // With no host listener, the alert is silently dropped.
        if (mIDipSettingsFragment != null) {
            mIDipSettingsFragment.showAlert(iMessageResourceId, iTitleResourceId);
        }
    } /* End of setAlertMessage method */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Hiding on pause stops the keyboard from staying open over the next screen.
        hideKeyboard();
    } /* End of onPause override method */

} /* End of DipSettingsFragment class */
