package com.renveren.android.space.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;

/**
 *
 * <code><pre>
 * CLASS:
 *   Shows the correction settings panel of the application.
 *
 * RESPONSIBILITIES:
 * 	 Shows correction settings fragment for configuring the correction settings such as ntrip caster,sbas, dip.
 *
 * COLABORATORS:
 * 	 Fragment
 *
 * USAGE:
 * 	 See each method.
 *
 * </pre></code>
 *
 * @category Fragment
 * @see Fragment
 */

public class CorrectionServerFragment extends Fragment {
    /**
     * These are slots in arRadioButtons, not the stored correction type codes. Codes are NTRIP 0,
     * RTX IP 1, DIP 2, SBAS 3, RTX Lband 4, TRS Lband 5, so SBAS sits in slot 1 but is stored as
     * 3.
     */
    private static final int NO_OF_RADIO_BUTTONS = 6;
    private static final int INDEX_RADIO_BTN_NTRIP = 0;
    private static final int INDEX_RADIO_BTN_SBAS = 1;
    private static final int INDEX_RADIO_BTN_DIP = 2;
    private static final int INDEX_RADIO_BTN_RTX_IP = 3;
    private static final int INDEX_RADIO_BTN_RTX_LBAND = 4;
    private static final int INDEX_RADIO_BTN_TRS_LBAND = 5;
    protected RadioGroup mRadioGroup_Corrections = null;
    /**
     * Holds a type code after the first checked change; -1 before any selection.
     */
    protected int mselectedCorrectionType = -1;
    // Used to store the correction server settings value
    private RadioButton arRadioButtons[] = null;
    // Reference to the FragmentActivity which need to implements ICorrectionServerFragment
    private ICorrectionServerFragment mIcorrectionFragment;
    /**
     * button to next of the current fragment onto the next fragment,
     */
    private ImageButton mBtNextButton;

    /**
     * Survives activity recreation because of setRetainInstance, so only the first
     * onActivityCreated reads the last-selected preference.
     */
    private boolean isFirstTime = true;

    /**
     * Static factory method.
     *
     * @return Instance of a CorrectionServerFragment
     */
    public static CorrectionServerFragment getInstance() {
        return new CorrectionServerFragment();
    }

    /**
     * Called to do initial creation of a fragment. This is called after
     * onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup,
     * Bundle). See Also: See Android Developer for more info.
     *
     * @param savedInstanceState of this fragment.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps field values such as isFirstTime across configuration changes; views are still
        // rebuilt in onCreateView.
        setRetainInstance(true);

    }

    /**
     * Called to instantiate the view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views
     *                           in the fragment,
     * @param container          if non-null, this is the parent view that the fragment's UI will be
     *                           attached to. The fragment should not add the view itself, but this can be
     *                           used to generate the LayoutParams of the view.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a
     *                           previous saved state as given here.
     * @return View The InflateView
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_correctionserver_setup,
                container, false);
        mRadioGroup_Corrections = (RadioGroup) view
                .findViewById(R.id.radio_correctionGroup);

        mBtNextButton = (ImageButton) view.findViewById(R.id.imagebtnconfig);
        mBtNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check: the click expects the host to implement
                // ICorrectionServerFragment.
                mIcorrectionFragment.onNextClickCorrectionServerFragment();
            }
        });

        // Slots 4 and 5 stay null unless the device-type switch below fills them.
        arRadioButtons = new RadioButton[NO_OF_RADIO_BUTTONS];
        // Get all the radiobutton converted to the array.
        arRadioButtons[INDEX_RADIO_BTN_NTRIP] = (RadioButton) view.findViewById(R.id.radio_ntrip);
        arRadioButtons[INDEX_RADIO_BTN_DIP] = (RadioButton) view.findViewById(R.id.radio_dip);
        arRadioButtons[INDEX_RADIO_BTN_SBAS] = (RadioButton) view.findViewById(R.id.radio_sbas);
        arRadioButtons[INDEX_RADIO_BTN_RTX_IP] = (RadioButton) view.findViewById(R.id.radio_rtx_ip);

        /* Only some device types show the RTX Lband option, and the TerraStar Lband option */
        /* when TerraStar is installed. Otherwise they stay hidden. */
        int deviceType = SpaceApplication.INSTANCE.getDeviceType();
        boolean isTerrastarEnabled = SpaceApplication.INSTANCE.getStatusInstallTeriasat();

        // Only device types 1, 3, 4 and 6 fill the RTX Lband slot and make it visible. The TRS
        // Lband slot is filled only when TerraStar is also enabled.
        switch (deviceType) {
            case Constants.DEVICE_SP60:
            case Constants.DEVICE_MB1:
            case Constants.DEVICE_MB2:
            case Constants.DEVICE_SP85:
                arRadioButtons[INDEX_RADIO_BTN_RTX_LBAND] = (RadioButton) view.findViewById(R.id.radio_rtx_lband);
                arRadioButtons[INDEX_RADIO_BTN_RTX_LBAND].setVisibility(View.VISIBLE);
                if(isTerrastarEnabled) {
                    arRadioButtons[INDEX_RADIO_BTN_TRS_LBAND] = (RadioButton) view.findViewById(R.id.radio_trs_lband);
                    arRadioButtons[INDEX_RADIO_BTN_TRS_LBAND].setVisibility(View.VISIBLE);
                }
                break;
        }

        // The listener is registered before onActivityCreated restores the selection. That
        // restoring setChecked then fires onCheckedChanged and reports the restored type to the
        // host.
        setSelectionType();

        return view;
    }

    /**
     * Called when the fragment's activity has been created
     * and this fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a
     *                           previous saved state as given here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset the connection-in-progress flag.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);

        // Null when the host does not implement the interface; the stored selection is then not
        // restored.
        if (mIcorrectionFragment != null) {
            int selectedCorrectionType = -1;
            // The first pass uses the last-selected type; later passes use the current one.
            if (isFirstTime) {
                isFirstTime = false;
                selectedCorrectionType = PreferenceStore.getLastSelectedCorrectionType(getActivity());
            } else {
                selectedCorrectionType = PreferenceStore.getSelectedCorrectionType(getActivity());
            }

            // Maps a stored type code to its array slot. -1 is treated like 3 and selects SBAS;
            // any other value leaves the current check unchanged.
            switch (selectedCorrectionType) {
                case Constants.SELECTED_NONE:
                case Constants.SELECTED_SBAS:
                    arRadioButtons[INDEX_RADIO_BTN_SBAS].setChecked(true);
                    break;
                case Constants.SELECTED_NTRIP:
                    arRadioButtons[INDEX_RADIO_BTN_NTRIP].setChecked(true);
                    break;
                case Constants.SELECTED_DIP:
                    arRadioButtons[INDEX_RADIO_BTN_DIP].setChecked(true);
                    break;
                case Constants.SELECTED_RTX_IP:
                    arRadioButtons[INDEX_RADIO_BTN_RTX_IP].setChecked(true);
                    break;
                case Constants.SELECTED_RTX_LBAND:
                    if (arRadioButtons[INDEX_RADIO_BTN_RTX_LBAND] != null) {
                        arRadioButtons[INDEX_RADIO_BTN_RTX_LBAND].setChecked(true);
                    }
                    break;
                case Constants.SELECTED_TRS_LBAND:
                    if (arRadioButtons[INDEX_RADIO_BTN_TRS_LBAND] != null) {
                        arRadioButtons[INDEX_RADIO_BTN_TRS_LBAND].setChecked(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     *
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface is accepted silently and leaves the
            // callback null.
            if (activity instanceof ICorrectionServerFragment) {
                mIcorrectionFragment = (ICorrectionServerFragment) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after onDestroy().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the retained instance does not keep the old activity.
        mIcorrectionFragment = null;
    }

    /**
     * Called when the Fragment is visible to the user.
     * This is generally tied to Activity.onResume of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the host does not implement the interface.
        if (mIcorrectionFragment != null) {
            mIcorrectionFragment.onCorrectionFragmentResume();
        }
    }

    /**
     * Sets the appropriate selected Correction type to the variable.
     */
    private void setSelectionType() {
        mRadioGroup_Corrections
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the group's current id, which is the same as checkedId, then maps
                        // view ids to the type codes listed on the slot constants.
                        mselectedCorrectionType = mRadioGroup_Corrections
                                .getCheckedRadioButtonId();
                        switch (mselectedCorrectionType) {
                            case R.id.radio_ntrip:
                                mselectedCorrectionType = Constants.SELECTED_NTRIP;
                                break;

                            case R.id.radio_sbas:
                                mselectedCorrectionType = Constants.SELECTED_SBAS;
                                break;

                            case R.id.radio_dip:
                                mselectedCorrectionType = Constants.SELECTED_DIP;
                                break;
                            case R.id.radio_rtx_ip:
                                mselectedCorrectionType = Constants.SELECTED_RTX_IP;
                                break;
                            case R.id.radio_rtx_lband:
                                mselectedCorrectionType = Constants.SELECTED_RTX_LBAND;
                                break;
                            case R.id.radio_trs_lband:
                                mselectedCorrectionType = Constants.SELECTED_TRS_LBAND;
                                break;
                            default:
                                break;
                        }

                        // Communication with the host activity is done here.
                        if (mIcorrectionFragment != null) {
                            mIcorrectionFragment
                                    .getSelectedCorrectionType(mselectedCorrectionType);
                        }
                    }
                });
    }

    /**
     * Gets the radio group button selection.
     *
     * @return Radio Group ID
     */
    public int getRadioSelection() {
        // Returns a view id, or -1 when nothing is checked, not a correction type code. Valid only
        // after onCreateView.
        return mRadioGroup_Corrections.getCheckedRadioButtonId();
    }

    /**
     * Sets the radio group button selection.
     *
     * @param selection for ICorrection server.
     */
    public void setRadioSelection(int selection) {
        // Expects a radio button view id, not a type code.
        mRadioGroup_Corrections.check(selection);
    }

    //All the events and the fragment listener register interfaces.
    public interface ICorrectionServerFragment {

        public void onCorrectionFragmentResume();

        /**
         * Receives a type code 0 to 5, as mapped in setSelectionType.
         */
        public void getSelectedCorrectionType(int mSelectedCorrectionType);

        public void onNextClickCorrectionServerFragment();

    }

}
