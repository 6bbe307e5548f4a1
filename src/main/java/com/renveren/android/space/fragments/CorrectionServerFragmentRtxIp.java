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
 *	  Shows the RTX type settings of the application.
 *
 * RESPONSIBILITIES:
 * 	 shows RTX type settings, to configure them accordingly (i.e. RTX EU,RTX NA)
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
public class CorrectionServerFragmentRtxIp extends Fragment {


    /**
     * Unlike CorrectionServerFragment, slot indices here equal the stored codes, so the restore
     * switch indexes the array directly.
     */
    private static final int NO_OF_RADIO_BUTTONS = 3;
    private static final int INDEX_RADIO_BTN_RTXIP = 0;
    private static final int INDEX_RADIO_BTN_RTXEU = 1;
    private static final int INDEX_RADIO_BTN_RTXNA = 2;

    protected RadioGroup mRadioGroup_Corrections = null;

    // Used to store the RTX type settings
    private RadioButton arRadioButtons[] = null;

    // Reference to the FragmentActivity which need to implements ICorrectionServerFragmentRtxIp
    private ICorrectionServerFragmentRtxIp mIcorrectionFragmentRtxIp;

    /**
     * button to next of the current fragment onto the next fragment,
     */
    private ImageButton mBtNextButton;

    /**
     * Holds the stored code during restore, then the code reported by the checked-change listener.
     */
    protected int mSelectedCorrectionTypeRtxIp = -1;

    /**
     * Survives recreation through setRetainInstance; only the first onActivityCreated reads the
     * last-selected mount point.
     */
    private boolean isFirstTime = true;

    /**
     * Static factory method.
     * @return Instance of a CorrectionServerFragmentRtxIp
     */
    public static CorrectionServerFragmentRtxIp getInstance() {
        return new CorrectionServerFragmentRtxIp();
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
        // Retains fields like isFirstTime across configuration changes while views are rebuilt.
        setRetainInstance(true);

    }

    /**
     * Called to instantiate the view.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container if non-null, this is the parent view that the fragment's UI will be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_correctionserver_setup_rtx_ip,
                container, false);
        mRadioGroup_Corrections = (RadioGroup) view.findViewById(R.id.radio_correctionGroupRtxIp);

        mBtNextButton = (ImageButton) view.findViewById(R.id.imagebtnconfig);
        mBtNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check: the click expects the host to implement
                // ICorrectionServerFragmentRtxIp.
                mIcorrectionFragmentRtxIp.onNextClickSelectMountPointRtxIp();
            }
        });

        arRadioButtons = new RadioButton[NO_OF_RADIO_BUTTONS];
        //Get radiobutton and convert them to an array
        arRadioButtons[INDEX_RADIO_BTN_RTXIP] = (RadioButton) view.findViewById(R.id.radio_rtxip);
        arRadioButtons[INDEX_RADIO_BTN_RTXEU] = (RadioButton) view.findViewById(R.id.radio_rtxeu);
        arRadioButtons[INDEX_RADIO_BTN_RTXNA] = (RadioButton) view.findViewById(R.id.radio_rtxna);
        // Registered before onActivityCreated checks a button, so the restore itself reports a
        // selection to the host.
        setSelectionType();

        return view;
    }

    /**
     * Called when the fragment's activity has been created
     * and this fragment's view hierarchy instantiated.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset the connection-in-progress flag.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);

        // Null when the host does not implement the interface, and then no button is restored.
        if (mIcorrectionFragmentRtxIp != null) {
            mSelectedCorrectionTypeRtxIp = -1;
            if (isFirstTime) {
                isFirstTime = false;
                mSelectedCorrectionTypeRtxIp = PreferenceStore.getLastSelectedMountPointRtxIp(getActivity());
            } else {
                mSelectedCorrectionTypeRtxIp = PreferenceStore.getSelectedMountPointRtxIp(getActivity());
            }

            // -1 and 0 both select slot 0 (RTX IP). Values above 2 leave the check unchanged but
            // stay in mSelectedCorrectionTypeRtxIp until the next checked change.
            switch (mSelectedCorrectionTypeRtxIp) {
                case Constants.SELECTED_NONE:
                case Constants.SELECTED_RTX_IP_WORLDWIDE:
                    arRadioButtons[INDEX_RADIO_BTN_RTXIP].setChecked(true);
                    break;
                case Constants.SELECTED_RTX_IP_EUROPE:
                    arRadioButtons[INDEX_RADIO_BTN_RTXEU].setChecked(true);
                    break;
                case Constants.SELECTED_RTX_IP_NORTH_AMERICA:
                    arRadioButtons[INDEX_RADIO_BTN_RTXNA].setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A non-implementing host is accepted silently and leaves the callback null.
            if (activity instanceof ICorrectionServerFragmentRtxIp) {
                mIcorrectionFragmentRtxIp = (ICorrectionServerFragmentRtxIp) activity;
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
        mIcorrectionFragmentRtxIp = null;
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
        if (mIcorrectionFragmentRtxIp != null) {
            mIcorrectionFragmentRtxIp.onCorrectionRtxIpFragmentResume();
        }
    }

    /**
     * Sets the appropriate selected RTX type to the variable.
     */
    private void setSelectionType() {
        mRadioGroup_Corrections
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mSelectedCorrectionTypeRtxIp = mRadioGroup_Corrections
                                .getCheckedRadioButtonId();
                        switch (mSelectedCorrectionTypeRtxIp) {
                            case R.id.radio_rtxip:
                                mSelectedCorrectionTypeRtxIp = Constants.SELECTED_RTX_IP_WORLDWIDE;
                                break;
                            case R.id.radio_rtxeu:
                                mSelectedCorrectionTypeRtxIp = Constants.SELECTED_RTX_IP_EUROPE;
                                break;
                            case R.id.radio_rtxna:
                                mSelectedCorrectionTypeRtxIp = Constants.SELECTED_RTX_IP_NORTH_AMERICA;
                                break;
                            default:
                                // Any unmatched id, including -1 when the group is cleared, is
                                // reported as 0 (RTX IP).
                                mSelectedCorrectionTypeRtxIp = Constants.SELECTED_RTX_IP_WORLDWIDE;
                                break;
                        }

                        // Communication with the host activity is done here.
                        if (mIcorrectionFragmentRtxIp != null) {
                            mIcorrectionFragmentRtxIp
                                    .getSelectedCorrectionTypeRtxIp(mSelectedCorrectionTypeRtxIp);
                        }
                    }
                });
    }

    /**
     * Gets the radio group button selection.
     * @return Radio Group ID
     */
    public int getRadioSelection() {
        // Returns a view id, or -1 when nothing is checked. Valid only after onCreateView.
        return mRadioGroup_Corrections.getCheckedRadioButtonId();
    }

    /**
     * Sets the radio group button selection.
     * @param selection for RTXIP correction server.
     */
    public void setRadioSelection(int selection) {
        // Expects a radio button view id, not a code 0 to 2.
        mRadioGroup_Corrections.check(selection);
    }

    //All the events and the fragment listener register interfaces.
    public interface ICorrectionServerFragmentRtxIp {

        public void onCorrectionRtxIpFragmentResume();

        /**
         * Receives 0, 1 or 2, as mapped in setSelectionType.
         */
        public void getSelectedCorrectionTypeRtxIp(int mSelectedCorrectionTypeRtxIp);

        public void onNextClickSelectMountPointRtxIp();

    }


}
