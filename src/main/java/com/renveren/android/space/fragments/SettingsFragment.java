/*
 * Builds the settings menu screen and shows or hides its rows according to the connected device
 * type and stored preferences. Row clicks and switch changes do one of three things: store a value
 * through PreferenceStore, send a command intent to GpsService with startService, or pass a
 * Constants.SETTINGS_* ID to the host activity through ISettingsFragmentListener.
 * RawDataRecordingReceiver handles the service's broadcasts and updates switches, progress bars
 * and row enablement. It is registered in onCreateView and onResume and unregistered in onPause
 * and onDestroy. On tablets in landscape, setSelected highlights the active row, and the
 * isFirstTime flag holds back host callbacks while the stored switch states are applied.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.mobilemapper300.DataFile;
import com.renveren.mobilemapper300.GpsService;

import java.util.HashMap;

public class SettingsFragment extends Fragment {
	private static final String TAG = "SettingsFragment";
	/**
	 * Holds the fragment most recently built by getInstance; each call replaces it with a new
	 * object.
	 */
	private static SettingsFragment mSettingsFragment;

	/**
	 * Set in onAttach only when the activity implements the interface, and cleared in onDetach and
	 * onDestroy. Every callback site therefore checks it for null before use.
	 */
	private ISettingsFragmentListener mIsettingFragment = null;

	private LinearLayout mLnLayoutReceiver = null;
	private LinearLayout mLnLayoutCorrectionInfo = null;

	private Context mContext;
	/**
	 * Captured once in onCreateView. The click handlers compare against this stored value rather
	 * than the live configuration, so it reflects the orientation at the time the view was built.
	 */
	private int mCurrentOrientation;

	String mFullNameAtlLog = null;
	private LinearLayout mLnLayoutAbout = null;

	private LinearLayout mLnLayoutAutoStartService = null;
	private LinearLayout mLnLayoutKeepNmeaOutput = null;
	private LinearLayout mLnLayoutUseHalfPole = null;
	private LinearLayout mLnLayoutRawDataRecording = null;
	private LinearLayout mLnLayoutDebugDataRecording = null;
	private LinearLayout mLnLayoutNmeaDataRecording = null;
	private LinearLayout mLnLayoutParametersNmeaData = null;
	private LinearLayout mLnLayoutTransferDebugDataRecording = null;
	private LinearLayout mLnLayoutRfBandSelection = null;
	private LinearLayout mLnLayoutConstellationTracking = null;

	/**
	 * Created in onCreateView or onResume only for device types other than
	 * Constants.DEVICE_PROMARK700 and Constants.DEVICE_UNKNOWN. While it stays null, the register
	 * and unregister helpers do nothing.
	 */
	private RawDataRecordingReceiver mRawDataRecordingReceiver = null;
	/**
	 * Tracks whether the receiver is registered, so a second register call is skipped and
	 * unregister runs only after a register.
	 */
	boolean mIsRegistered = false;

	private ProgressBar mRefreshProgress = null;
	private ProgressBar mDebugRefreshProgress = null;
	private ProgressBar mAtlLogRefreshProgress = null;
	private ProgressBar mRefreshProgressDevOpt = null;

	private LinearLayout mLnLayoutDevOption = null;
	private TextView mTxtReceiverSelected = null;

	private TextView mTxtCorrectinInfoSelected = null;

	private Switch mSwitchAutoStart = null;
	private Switch mSwitchRawDataRecording = null;
	private Switch mSwitchDebugDataRecording = null;
	private Switch mSwitchNmeaDataRecording = null;
	private Switch mSwitchKeepNmeaOutput = null;
	private Switch mSwitchEsri = null;
	private Switch mSwitchUseHalfPole = null;
	private LinearLayout mLnLayoutHelp = null;

	private LinearLayout mLnLayoutAntennaHeight = null;
	private LinearLayout mLnLayoutAntennaModel = null;
	private LinearLayout mLnLayoutConfigurationFile = null;
	private LinearLayout mLnLayoutSendCommand = null;
	private LinearLayout mLnLayoutFirmwareLoading = null;


	private LinearLayout mLnLayoutEsri = null;

	private TextView mTxtNameAtlLog = null;
	private RelativeLayout mRLLayoutDevOption = null;

	private TextView mTxtAntennaHeightEntered = null;
	private TextView mTxtAntennaModelEntered = null;
	private TextView mTextViewCorrectionSelection = null;

	DataFile mDataFile = null;
	/**
	 * Stays true until the keep-NMEA switch listener first fires, or until refreshSettingsParams
	 * finds autostart disabled. While it is true, the autostart and keep-NMEA handlers store
	 * values but neither notify the host nor highlight rows.
	 */
	private boolean isFirstTime = true;

	private static boolean mRawDataRecording = false;

	/**
	 * Holds the last value from an EXTERNAL_ANTENNA_NAME broadcast. It is replaced by an empty
	 * string when the broadcast carries no name or an empty one.
	 */
	private String mExternalAntennaName = null;

	/**
	 * Builds a fresh fragment on every call instead of reusing an earlier one, and overwrites the
	 * static reference with it.
	 */
	public static SettingsFragment getInstance() {
		mSettingsFragment = new SettingsFragment();
		return mSettingsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With retention off, the fragment is rebuilt along with its activity on a configuration
		// change. onCreateView then runs again and recaptures mCurrentOrientation.
		setRetainInstance(false);
	}

	/**
	 * Like the other command helpers, this builds an explicit intent for GpsService that carries a
	 * COMMAND extra, and delivers it with startService. getActivity() must be non-null, so these
	 * helpers need the fragment to be attached.
	 */
	void queryListOfFiles() {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_LIST_OF_FILES);
		getActivity().startService(startServiceIntent);
	}

	/**
	 * The keep-NMEA handlers pass the inverse of the switch state. A checked switch therefore
	 * sends false, and an unchecked switch sends true.
	 */
	void sendOutputNmeaExit(boolean isDisableOutputExit) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SET_OUTPUT_NMEA_EXIT);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.IS_DISABLE_OUTPUT_NMEA_EXIT", isDisableOutputExit);
		getActivity().startService(startServiceIntent);
	}

	void sendSettingEsri(boolean esri) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SET_SETTING_ESRI);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.SETTING_ESRI", esri);
		getActivity().startService(startServiceIntent);
	}

	/**
	 * Sends the short file name together with the selected value, which is placed under the
	 * SIZE_ATL_LOG extra.
	 */
	void sendNameFileForTransfer(String fileName, int selected) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_TRANSFER_ATL_LOG);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.SHORT_NAME_ATL_LOG", fileName);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.SIZE_ATL_LOG", selected);
		getActivity().startService(startServiceIntent);
	}

	/**
	 * The steps run in this order: look up the rows, set their visibility by device type, restore
	 * the switch states from preferences, attach the listeners, and finally create and register
	 * the broadcast receiver. Restoring the states before the listeners exist means those
	 * setChecked calls send no commands.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		mCurrentOrientation = this.getResources().getConfiguration().orientation;

		mLnLayoutAutoStartService = (LinearLayout) rootView.findViewById(R.id.layout_autostart_service);
		mLnLayoutRawDataRecording = (LinearLayout) rootView.findViewById(R.id.layout_raw_data_recording);
		mLnLayoutDebugDataRecording = (LinearLayout) rootView.findViewById(R.id.layout_debug_data_recording);
		mLnLayoutNmeaDataRecording = (LinearLayout) rootView.findViewById(R.id.layout_nmea_data_recording);
		mLnLayoutTransferDebugDataRecording = (LinearLayout) rootView.findViewById(R.id.layout_transfer_debug_data_recording);
		mLnLayoutKeepNmeaOutput = (LinearLayout) rootView.findViewById(R.id.layout_keep_nmea_output);
		mLnLayoutUseHalfPole = (LinearLayout) rootView.findViewById(R.id.layout_use_half_pole);
		mLnLayoutReceiver = (LinearLayout) rootView.findViewById(R.id.layout_receiver);
		mLnLayoutCorrectionInfo = (LinearLayout) rootView.findViewById(R.id.layout_correction_info);

		mTxtReceiverSelected = (TextView) rootView.findViewById(R.id.txtReceiverSelected);
		mTxtCorrectinInfoSelected = (TextView) rootView.findViewById(R.id.txtCorrectionInfoSelected);
		mTextViewCorrectionSelection = mTxtCorrectinInfoSelected;

		mLnLayoutHelp = (LinearLayout) rootView.findViewById(R.id.layout_help);

		mLnLayoutAntennaHeight = (LinearLayout) rootView.findViewById(R.id.layout_antenna_height);
		mLnLayoutAntennaModel = (LinearLayout) rootView.findViewById(R.id.layout_antenna_model);
		mLnLayoutConfigurationFile = (LinearLayout) rootView.findViewById(R.id.layout_configuration_file);
		mLnLayoutSendCommand = (LinearLayout) rootView.findViewById(R.id.layout_send_command);
		mLnLayoutParametersNmeaData = (LinearLayout) rootView.findViewById(R.id.layout_settings_nmea_recording);
		mLnLayoutFirmwareLoading = (LinearLayout) rootView.findViewById(R.id.layout_firmware_loading);
		mLnLayoutRfBandSelection = (LinearLayout) rootView.findViewById(R.id.layout_radio_frequancy_band);
		mLnLayoutConstellationTracking = (LinearLayout) rootView.findViewById(R.id.layout_constellation_tracking);
		mLnLayoutEsri = (LinearLayout) rootView.findViewById(R.id.layout_esri);

		// These four rows start hidden. Only the raw-data row is shown again further down, for
		// device types other than ProMark, unknown and MB2.
		mLnLayoutAntennaHeight.setVisibility(View.GONE);
		mLnLayoutRawDataRecording.setVisibility(View.GONE);
		mLnLayoutFirmwareLoading.setVisibility(View.GONE);
		mLnLayoutTransferDebugDataRecording.setVisibility(View.GONE);

		int deviceType = SpaceApplication.INSTANCE.getDeviceType();
		boolean useExternalAntenna = PreferenceStore.getStatusExternalAntenna(getActivity());
		PreferenceStore.isUseHalfPole(getActivity());

		// Trace: with DEVICE_PROMARK700 or DEVICE_UNKNOWN, all six receiver-command rows are
		// hidden. With any other type they are shown, and the raw-data row is also shown unless
		// the type is Constants.DEVICE_MB2.
		if (deviceType == Constants.DEVICE_PROMARK700 || deviceType == Constants.DEVICE_UNKNOWN) {
			mLnLayoutConfigurationFile.setVisibility(View.GONE);
			mLnLayoutSendCommand.setVisibility(View.GONE);
			mLnLayoutNmeaDataRecording.setVisibility(View.GONE);
			mLnLayoutRfBandSelection.setVisibility(View.GONE);
			mLnLayoutConstellationTracking.setVisibility(View.GONE);
			mLnLayoutParametersNmeaData.setVisibility(View.GONE);
		}
		else {
			mLnLayoutConfigurationFile.setVisibility(View.VISIBLE);
			mLnLayoutSendCommand.setVisibility(View.VISIBLE);
			mLnLayoutParametersNmeaData.setVisibility(View.VISIBLE);
			if (deviceType != Constants.DEVICE_MB2)
				mLnLayoutRawDataRecording.setVisibility(View.VISIBLE);
			mLnLayoutRfBandSelection.setVisibility(View.VISIBLE);
			mLnLayoutConstellationTracking.setVisibility(View.VISIBLE);
			mLnLayoutNmeaDataRecording.setVisibility(View.VISIBLE);
		}

		// Only on MB2 does the stored external-antenna flag decide between two mutually exclusive
		// rows. With true, the antenna model row is shown and the half-pole row is hidden. With
		// false, the reverse applies.
		if (deviceType == Constants.DEVICE_MB2)	{
			mLnLayoutDebugDataRecording.setVisibility(View.VISIBLE);

			if (useExternalAntenna) {
				mLnLayoutAntennaModel.setVisibility(View.VISIBLE);
				mLnLayoutUseHalfPole.setVisibility(View.GONE);
			}
			else {
				mLnLayoutAntennaModel.setVisibility(View.GONE);
				mLnLayoutUseHalfPole.setVisibility(View.VISIBLE);
			}
		}
		else{
			mLnLayoutDebugDataRecording.setVisibility(View.GONE);
			mLnLayoutAntennaModel.setVisibility(View.GONE);
			mLnLayoutUseHalfPole.setVisibility(View.GONE);
		}

		mLnLayoutAbout = (LinearLayout) rootView.findViewById(R.id.layout_about);
		mLnLayoutDevOption = (LinearLayout) rootView.findViewById(R.id.layout_dev_option);

		mTxtAntennaHeightEntered = (TextView) rootView.findViewById(R.id.txtAntennaHeightEntered);
		mTxtAntennaModelEntered = (TextView) rootView.findViewById(R.id.txtAntennaModelEntered);
		// Cleared here and filled in later by the EXTERNAL_ANTENNA_NAME broadcast that answers the
		// delayed antenna query.
		mTxtAntennaModelEntered.setText("");
		mTxtNameAtlLog = (TextView) rootView.findViewById(R.id.name_file_atl_log);

		// The application context is kept for Util.isTablet calls inside the listeners, so those
		// calls don't depend on the activity reference.
		mContext = getActivity().getApplicationContext();
		mRLLayoutDevOption = (RelativeLayout) rootView.findViewById(R.id.rl_settings_show_dev_option);
		SpaceApplication.INSTANCE.setNetworkChangeRequest(false);

		mRefreshProgressDevOpt = (ProgressBar) rootView.findViewById(R.id.refresh_progress_dev);
		mDebugRefreshProgress = (ProgressBar) rootView.findViewById(R.id.debug_refresh_progress);
		mAtlLogRefreshProgress = (ProgressBar) rootView.findViewById(R.id.atl_debug_refresh_progress);
		// The progress bars start invisible. The broadcast handlers set them to GONE when an
		// answer or a timeout arrives.
		mRefreshProgressDevOpt.setVisibility(View.INVISIBLE);
		mDebugRefreshProgress.setVisibility(View.INVISIBLE);
		mAtlLogRefreshProgress.setVisibility(View.INVISIBLE);

		// Shown only when the preference is set and the device isn't MB2. refreshSettingsParams
		// can show it again on resume for types other than MB2 and unknown.
		if ((PreferenceStore.isDeveloperOptionVisible(getActivity())) && (deviceType != Constants.DEVICE_MB2)) {
			mRLLayoutDevOption.setVisibility(View.VISIBLE);
		} else {
			mRLLayoutDevOption.setVisibility(View.GONE);
		}

		if (deviceType == Constants.DEVICE_MB2)	{
			// The antenna-name query is posted with a 1000 ms delay instead of being sent
			// immediately.
			queryExternalAntennaName(1000);
		}

		SpaceApplication.INSTANCE.setConnectionInProgress(false);
		mSwitchAutoStart = (Switch) rootView.findViewById(R.id.switchAutoStart);
		mSwitchRawDataRecording = (Switch) rootView.findViewById(R.id.switchRawDataRecording);
		mSwitchDebugDataRecording = (Switch) rootView.findViewById(R.id.switchDebugDataRecording);
		mSwitchNmeaDataRecording = (Switch) rootView.findViewById(R.id.switchNmeaDataRecording);
		mSwitchKeepNmeaOutput = (Switch) rootView.findViewById(R.id.switchKeepNmeaOutput);
		mSwitchEsri = (Switch) rootView.findViewById(R.id.switchEsri);
		mSwitchUseHalfPole = (Switch) rootView.findViewById(R.id.switchHalfPole);

		// When the stored last connection type equals 1, the receiver row is disabled, so its
		// click listener below does not fire.
		if (PreferenceStore.getLastConnectionType(getActivity()) == 1) {
			mLnLayoutReceiver.setEnabled(false);
		}

		boolean atlDataRecording = PreferenceStore.isStatusAtlDataOutput(getActivity());
		boolean nmeaDataRecording = PreferenceStore.isStatusNmeaDataOutput(getActivity());
		boolean useHalfPole = PreferenceStore.isUseHalfPole(getActivity());

		// These setChecked calls run before any listener is attached, so they only restore the
		// displayed state from preferences and send no command.
		if (deviceType == Constants.DEVICE_MB2)	{
			mSwitchDebugDataRecording.setVisibility(View.VISIBLE);
			mSwitchDebugDataRecording.setChecked(atlDataRecording);
			mSwitchUseHalfPole.setVisibility(View.VISIBLE);
			mSwitchUseHalfPole.setChecked(useHalfPole);
		}

		if (deviceType != Constants.DEVICE_PROMARK700 && deviceType != Constants.DEVICE_UNKNOWN) {
			mSwitchNmeaDataRecording.setVisibility(View.VISIBLE);
			mSwitchNmeaDataRecording.setChecked(nmeaDataRecording);
		}

		{
			// The scoped block limits esri to this restore step. Because no listener exists yet,
			// no setting is sent to the service here.
			boolean esri = PreferenceStore.isSettingEsri(getActivity());
			mSwitchEsri.setChecked(esri);
		}

		// The row click listeners share one pattern. On a tablet in landscape, the clicked row is
		// highlighted. Then the matching Constants.SETTINGS_* ID goes to the host if one is
		// attached.
		mLnLayoutReceiver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutReceiver);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_RECEIVER_SELECTION);
			}
		});


		mLnLayoutCorrectionInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutCorrectionInfo);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_CORREC_SERVER_SELECTION);
			}
		});


		mLnLayoutAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutAbout);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_ABOUT);
			}
		});
		mLnLayoutHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutHelp);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_HELP);
			}
		});


		// Every change is stored as the autostart preference. The host is told only after
		// isFirstTime has been cleared, so restoring the state on resume does not look like a user
		// action.
		mSwitchAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation && !isFirstTime) {
						setSelected(mLnLayoutAutoStartService);
					}
				}
				PreferenceStore.storeCorrectionServiceAutoStart(getActivity(), isChecked);
				// The listener is not notified for the initial state set on screen creation
				if(!isFirstTime && (mIsettingFragment != null)) {
					Log.i("TAB", "ON SETTING CLICK CALLED FROM ON CLICK MSwitchAutostart");
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_AUTOSTART);
				}
			}
		});

		mLnLayoutAntennaHeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutAntennaHeight);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_ANTENNA_HEIGHT);
			}
		});

		mLnLayoutAntennaModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutAntennaModel);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_ANTENNA_MODEL);
			}
		});

		// Toggling the switch always changes its state, so the listener attached at that moment
		// fires. After that, the switch gets a new listener that only stores the preference, which
		// means later switch changes neither highlight the row nor notify the host.
		mLnLayoutAutoStartService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutAutoStartService);
					}
				}
				boolean flag = mSwitchAutoStart.isChecked();

				if (!flag) {
					mSwitchAutoStart.setChecked(true);
				} else
					mSwitchAutoStart.setChecked(false);

				mSwitchAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferenceStore.storeCorrectionServiceAutoStart(getActivity(), isChecked);
					}
				});
				// The host is notified from the row click itself, not from the switch listener,
				// and only once isFirstTime is false.
				if(!isFirstTime && (mIsettingFragment != null))
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_AUTOSTART);
			}
		});

		mLnLayoutDevOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutDevOption);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_DEV_OPTION);
			}
		});

		mLnLayoutConfigurationFile.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutConfigurationFile);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_CONFIGURATION_FILE);
			}
		});

		mLnLayoutSendCommand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutSendCommand);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_SEND_COMMAND);
			}
		});
		
		mLnLayoutParametersNmeaData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutParametersNmeaData);
					}
				}
				if (mIsettingFragment != null) {
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_PARAMETERS_NMEA_DATA);
				}
			}
		});

		mLnLayoutRfBandSelection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutRfBandSelection);
					}
				}
				if (mIsettingFragment != null)
					mIsettingFragment.onSettingsClick(Constants.SETTINGS_RF_BAND_SELECTION);
			}
		});

		mLnLayoutConstellationTracking.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Util.isTablet(mContext)) {
						if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
							setSelected(mLnLayoutConstellationTracking);
						}
					}
					if (mIsettingFragment != null)
						mIsettingFragment
								.onSettingsClick(Constants.SETTINGS_CONSTELLATION_TRACKING);
				}
			});


		// The row only flips the switch. The switch listener below decides whether a command is
		// sent.
		mLnLayoutRawDataRecording.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutRawDataRecording);
					}
				}
				// setChecked with the opposite value always fires the switch listener, because the
				// state really changes.
				boolean flag = mSwitchRawDataRecording.isChecked();
				if (!flag) {
					mSwitchRawDataRecording.setChecked(true);
				} else
					mSwitchRawDataRecording.setChecked(false);
			}
		});

		mLnLayoutDebugDataRecording.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutDebugDataRecording);
					}
				}
				boolean flag = mSwitchDebugDataRecording.isChecked();
				if (!flag) {
					mSwitchDebugDataRecording.setChecked(true);
				} else
					mSwitchDebugDataRecording.setChecked(false);
			}
		});

		mLnLayoutNmeaDataRecording.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutNmeaDataRecording);
					}
				}
				boolean flag = mSwitchNmeaDataRecording.isChecked();

				if (!flag) {
					mSwitchNmeaDataRecording.setChecked(true);
				} else
					mSwitchNmeaDataRecording.setChecked(false);
			}
		});

		// Sends enable or disable commands only when the device isn't MB2. On MB2 the switch only
		// shows the value restored from preferences in onCreateView.
		mSwitchRawDataRecording
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (SpaceApplication.INSTANCE.getDeviceType() != Constants.DEVICE_MB2)	{
							if (isChecked) {
								enableRawDataRecording(true);
							} else {
								enableRawDataRecording(false);
							}
						}
					}
				});
		
		// Each change sends the matching NMEA recording command and then saves the new state, so
		// the switch restored in onCreateView reflects the last choice.
		mSwitchNmeaDataRecording
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							enableNmeaDataRecording(true);
						} else {
							enableNmeaDataRecording(false);
						}
						PreferenceStore.storeStatusNmeaDataOutput(
								SettingsFragment.this.getContext(), isChecked);
					}
				});
		
		// Acts only on MB2. Starting sends output port 'A' and configuration index 1 through
		// enableDebugDataRecording, and the stored state follows the switch.
		mSwitchDebugDataRecording
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (SpaceApplication.INSTANCE.getDeviceType() == Constants.DEVICE_MB2) {
							if (isChecked)
								enableDebugDataRecording(true, 'A');
							else
								enableDebugDataRecording(false, 'A');

							PreferenceStore.storeStatusAtlDataOutput(
									SettingsFragment.this.getContext(), isChecked);
						}
					}
				});
		
		// Follows the same pattern as the autostart row. It flips the switch, then replaces the
		// switch listener with one that only stores the inverse preference and sends the exit
		// setting.
		mLnLayoutKeepNmeaOutput.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Util.isTablet(mContext)) {
						if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
							setSelected(mLnLayoutKeepNmeaOutput);
						}
					}
					// Flipping always changes the state, so the listener attached at that moment
					// runs before it is replaced below.
					boolean flag = mSwitchKeepNmeaOutput.isChecked();

					if (!flag)
					{
						mSwitchKeepNmeaOutput.setChecked(true);
					}
					else
						mSwitchKeepNmeaOutput.setChecked(false);

					mSwitchKeepNmeaOutput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								PreferenceStore.storeDisableNmeaOutputExit(getActivity(), !isChecked);
								sendOutputNmeaExit(!isChecked);
							}
						});
					// The host is notified from the row click once isFirstTime is false,
					// regardless of which switch listener is active.
					if(!isFirstTime && (mIsettingFragment != null))
						mIsettingFragment
								.onSettingsClick(Constants.SETTINGS_KEEP_NMEA_OUTPUT);

				}
			});

		// This listener first fires when refreshSettingsParams applies the stored value in
		// onResume, and clears isFirstTime at its end. setChecked notifies only on a real change.
		// So if the stored value already matches the switch, this listener does not run, and
		// isFirstTime stays as it was.
		mSwitchKeepNmeaOutput
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (Util.isTablet(mContext))
					{
						if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation && !isFirstTime) {
							setSelected(mLnLayoutKeepNmeaOutput);
						}
					}
					// The preference is named for disabling. A checked keep switch therefore
					// stores false, and the same inverted value is sent to the service, even
					// during the initial restore.
					PreferenceStore.storeDisableNmeaOutputExit(getActivity(), !isChecked);
					sendOutputNmeaExit(!isChecked);

					if (!isFirstTime && (mIsettingFragment != null)) {
						Log.i("TAB", "ON SETTING CLICK CALLED FROM ON CLICK mSwitchKeepNmeaOutput");
						mIsettingFragment.onSettingsClick(Constants.SETTINGS_KEEP_NMEA_OUTPUT);
					}

					// Runs after the host check, so the restore pass itself never reaches the
					// host. Later changes do.
					isFirstTime =  false;
				}
			});

		// The row only flips the switch. Storing and sending are handled by the mSwitchEsri
		// listener.
		mLnLayoutEsri.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutEsri);
					}
				}
				boolean flag = mSwitchEsri.isChecked();

				if (!flag)
				{
					mSwitchEsri.setChecked(true);
				}
				else
					mSwitchEsri.setChecked(false);
			}
		});


		// Each change is stored first and then sent to GpsService, keeping the preference and the
		// service command in step.
		mSwitchEsri
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferenceStore.storeSettiongEsri(getActivity(), isChecked);
						sendSettingEsri(isChecked);
					}
				});

		// After flipping, this replaces the switch listener with one that stores the value and
		// refreshes the application's half-pole status, without any tablet highlighting.
		mLnLayoutUseHalfPole.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Util.isTablet(mContext)) {
					if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
						setSelected(mLnLayoutUseHalfPole);
					}
				}
				boolean flag = mSwitchUseHalfPole.isChecked();

				if (!flag)
				{
					mSwitchUseHalfPole.setChecked(true);
				}
				else
					mSwitchUseHalfPole.setChecked(false);

				mSwitchUseHalfPole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferenceStore.storeUseHalfPole(getActivity(), isChecked);
						SpaceApplication.INSTANCE.setStatusUseHalfPole();
					}
				});

			}
		});

		// Stores the new value before calling setStatusUseHalfPole, so the application reads the
		// updated preference.
		mSwitchUseHalfPole
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (Util.isTablet(mContext))
						{
							if (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation && !isFirstTime) {
								setSelected(mLnLayoutUseHalfPole);
							}
						}
						SpaceApplication  si = SpaceApplication.INSTANCE;
						PreferenceStore.storeUseHalfPole(getActivity(), isChecked);
						si.setStatusUseHalfPole();
					}
				});

		mRefreshProgress = (ProgressBar) rootView.findViewById(R.id.refresh_progress);

		// The receiver is created and registered only for supported device types. On non-MB2
		// devices the raw-recording state is queried and a spinner is shown until
		// IS_RECORDING_DATA, IS_NOT_RECORDING_DATA or TIMEOUT_RESPONSE_COMMAND hides it. On MB2
		// the switch is restored from preferences with no query.
		if (deviceType != Constants.DEVICE_PROMARK700 && deviceType != Constants.DEVICE_UNKNOWN) {
			mRawDataRecordingReceiver = new RawDataRecordingReceiver();
			registerForBluetoothBroadcasts();

			if (deviceType != Constants.DEVICE_MB2)	{
				queryRawDataRecording();
				mRefreshProgress.setVisibility(View.VISIBLE);
			}
			else {
				boolean rawDataRecordingTrotter = PreferenceStore.isRawDataRecordingTrotter(getActivity());

				mRefreshProgress.setVisibility(View.GONE);
				if (rawDataRecordingTrotter)
					mSwitchRawDataRecording.setChecked(true);
				else
					mSwitchRawDataRecording.setChecked(false);

				mSwitchRawDataRecording.setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}

	/**
	 * The listener is assigned only when the activity implements ISettingsFragmentListener.
	 * Otherwise it stays null and the click handlers skip the host callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof ISettingsFragmentListener) {
				mIsettingFragment = (ISettingsFragmentListener) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mIsettingFragment = null;
	}

	/**
	 * Unregisters before dropping the receiver reference. With the reference gone, the helper
	 * could no longer reach the registered object to unregister it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unRegisterForBluetoothBroadcasts();
		mIsettingFragment = null;
		mRawDataRecordingReceiver = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		// The receiver object is dropped here. onResume creates and registers a new one, so
		// broadcasts are handled again once the fragment resumes.
		unRegisterForBluetoothBroadcasts();
		mRawDataRecordingReceiver = null;
	}
	
	/**
	 * The receiver dropped in onPause is recreated here for supported device types. On the first
	 * resume after onCreateView, mIsRegistered is already true, so no second registration happens.
	 * refreshSettingsParams runs before the host is notified, so the host sees the restored switch
	 * states.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int resumeDeviceType = SpaceApplication.INSTANCE.getDeviceType();
		if (mRawDataRecordingReceiver == null && resumeDeviceType != Constants.DEVICE_PROMARK700 && resumeDeviceType != Constants.DEVICE_UNKNOWN) {
			mRawDataRecordingReceiver = new RawDataRecordingReceiver();
		}
		registerForBluetoothBroadcasts();
		refreshSettingsParams();
		if (mIsettingFragment != null) {
			mIsettingFragment.onSettingsFragmentResume();
		}
		// The GPS service is started only outside tablet landscape and only once per flag.
		// isOldDeviceSel is cleared before the start, so a later resume won't start it again.
		boolean isTabletLandscape = Util.isTablet(getActivity()) && Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation;
		if (!isTabletLandscape) {
			SpaceApplication application = SpaceApplication.INSTANCE;
			if (application.isOldDeviceSel()) {
				application.setOldDeviceSel(false);
				Log.i(TAG, "start the gps service if it is not started");
				if(application != null) {
					application.startGpsService();
				}
			}
		}
	}

	/**
	 * Reapplies the stored receiver name, correction text, autostart and keep-NMEA states on every
	 * resume. Because setChecked notifies only on a change, a state that already matches triggers
	 * no listener.
	 */
	private void refreshSettingsParams() {
		int deviceType = SpaceApplication.INSTANCE.getDeviceType();
		String deviceName = PreferenceStore.getLastConnectedDeviceName(getActivity());
		String correctionType = PreferenceStore.getLastSelectedCorrectionValue(getActivity());


		// An empty stored name leaves the previous text in place, unlike setReceiver, which clears
		// it.
		if (!TextUtils.isEmpty(deviceName)) {

			mTxtReceiverSelected.setText(deviceName);
		}

		if (PreferenceStore.getLastSelectedCorrectionType(getActivity()) == Constants.SELECTED_NTRIP) {
				CorrectionServerCredentialsParam lastConnectedParam = PreferenceStore.getLastSuccessfulConnectionParam(getActivity());
				if (lastConnectedParam != null && lastConnectedParam.getMountpoint() != null) {

					lastConnectedParam.getMountpoint();
				}
		}

		mTxtCorrectinInfoSelected.setText(correctionType);

		boolean isAutoStartServiceEnabled = PreferenceStore.isAutoStartServiceEnabled(getActivity());

		// With autostart stored as false, isFirstTime is cleared before the switch is set. From
		// this point on, the autostart and keep-NMEA switch listeners can notify the host.
		if (isAutoStartServiceEnabled == false) {
			isFirstTime = false;
		}
		mSwitchAutoStart.setChecked(isAutoStartServiceEnabled);

		// The keep switch shows the inverse of the stored disable flag. For example, a stored
		// value of true leaves the switch unchecked.
		boolean isDisableNmeaOutputExit = PreferenceStore.isDisableOutput(getActivity());
		mSwitchKeepNmeaOutput.setChecked(!isDisableNmeaOutputExit);

		// Shows the developer row again for types other than MB2 and unknown when the preference
		// is set, so the row can reappear without the view being rebuilt.
		if ((deviceType != Constants.DEVICE_MB2) && (deviceType != Constants.DEVICE_UNKNOWN)) {

			boolean isVisible = PreferenceStore.isDeveloperOptionVisible(getActivity());
			if (isVisible)
				showDeveloperOption();
		}
	}

	/**
	 * Checks for null because it can be called before onCreateView. It only switches the row from
	 * GONE to VISIBLE and never hides it.
	 */
	public void showDeveloperOption() {
		if (mRLLayoutDevOption != null) {
			if (mRLLayoutDevOption.getVisibility() == View.GONE)
				mRLLayoutDevOption.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the selected state of the listed rows, then marks one row. Passing null leaves none
	 * selected. The developer row is cleared only while visible. All fields must already be set by
	 * onCreateView.
	 */
	public void setSelected(LinearLayout selLnlayout) {
		mLnLayoutAutoStartService.setSelected(false);
		mLnLayoutDebugDataRecording.setSelected(false);
		mLnLayoutNmeaDataRecording.setSelected(false);
		mLnLayoutAntennaModel.setSelected(false);
		mLnLayoutConfigurationFile.setSelected(false);
		mLnLayoutSendCommand.setSelected(false);
		mLnLayoutParametersNmeaData.setSelected(false);
		mLnLayoutRfBandSelection.setSelected(false);
		mLnLayoutCorrectionInfo.setSelected(false);
		mLnLayoutConstellationTracking.setSelected(false);
		mLnLayoutReceiver.setSelected(false);
		mLnLayoutHelp.setSelected(false);
		mLnLayoutAbout.setSelected(false);
		mLnLayoutKeepNmeaOutput.setSelected(false);
		mLnLayoutUseHalfPole.setSelected(false);
		mLnLayoutRawDataRecording.setSelected(false);
		mLnLayoutEsri.setSelected(false);
		if (mLnLayoutDevOption.getVisibility() == View.VISIBLE)
			mLnLayoutDevOption.setSelected(false);
		if (selLnlayout != null)
			selLnlayout.setSelected(true);
	}

	/**
	 * Maps a detail fragment tag from SettingsBaseActivity to its row. All seven correction and
	 * NTRIP/DIP tags map to the correction row. An unmatched tag leaves the layout null, so
	 * setSelected clears every highlight. fragment_tag must be non-null because equals is called
	 * on it.
	 */
	public void highlighSelectedFragment(String fragment_tag) {
		LinearLayout selLnLayout = null;
		if (fragment_tag.equals(SettingsBaseActivity.CURRENT_RECEIVER_FRAGMENT_TAG)) {
			selLnLayout = mLnLayoutReceiver;
		} else if (fragment_tag
				.equals(SettingsBaseActivity.CURRENT_CORRECTION_FRAGMENT_TAG)
                || fragment_tag.equals(SettingsBaseActivity.CURRENT_NTRIP_HISTORY_FRAGMENT_TAG)
				|| fragment_tag.equals(SettingsBaseActivity.CURRENT_NTRIP_FRAGMENT_TAG)
				|| fragment_tag.equals(SettingsBaseActivity.CURRENT_DIP_FRAGMENT_TAG)
				|| fragment_tag.equals(SettingsBaseActivity.CURRENT_DIP_HISTORY_FRAGMENT_TAG)
                || fragment_tag.equals(SettingsBaseActivity.CURRENT_STATE_MOUNTPOINT_ENTRY_TAG)
				|| fragment_tag.equals(SettingsBaseActivity.CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) {
			selLnLayout = mLnLayoutCorrectionInfo;
		} else if (fragment_tag.equals(SettingsBaseActivity.CURRENT_ANT_HEIGHT_FRAGMENT_TAG)) {
			selLnLayout = mLnLayoutAntennaHeight;
		} else if (fragment_tag
				.equals(SettingsBaseActivity.CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG))
			selLnLayout = mLnLayoutConfigurationFile;
		else if (fragment_tag
				.equals(SettingsBaseActivity.CURRENT_SEND_COMMAND_FRAGMENT_TAG))
			selLnLayout = mLnLayoutSendCommand;
		else if (fragment_tag
			.equals(SettingsBaseActivity.CURRENT_PARAMETRS_NMEA_DATA_TAG)) {
			selLnLayout = mLnLayoutParametersNmeaData;
		}
		else if (fragment_tag.equals(SettingsBaseActivity.CURRENT_SETTINGS_HELP_TAG)) {
			selLnLayout = mLnLayoutHelp;
		}
		else if (fragment_tag.equals(SettingsBaseActivity.CURRENT_DEVELOPERS_OPTION)) {
			selLnLayout = mLnLayoutDevOption;
		}
		else if (fragment_tag.equals(SettingsBaseActivity.CURRENT_SETTINGS_ABOUT))
			selLnLayout = mLnLayoutAbout;
		setSelected(selLnLayout);
	}

	/**
	 * mTextViewCorrectionSelection refers to the same view as mTxtCorrectinInfoSelected, so this
	 * sets the correction text directly instead of reading it from preferences.
	 */
	public void setCorrectionSelection(String correctionType) {
		mTextViewCorrectionSelection.setText(correctionType);
	}

	
	/**
	 * The height is formatted first, but the formatted text is shown only when the value is above
	 * -1. For example, a stored -1 shows the dash symbol, while 0 shows Util.formatHeight(0).
	 */
	public void setAntenaHeight() {
		double dAntHeight = PreferenceStore.getAntennaHeight(getActivity());
		String toDisplayEnteredAntHeight = Util.formatHeight(dAntHeight);
		
		if (dAntHeight > -1) {
			mTxtAntennaHeightEntered.setText(toDisplayEnteredAntHeight);
		} else {
			mTxtAntennaHeightEntered.setText(getString(R.string.symbol_dash));
		}
	}

	/**
	 * Unlike refreshSettingsParams, an empty or missing name clears the text here.
	 */
	public void setReceiver() {

		String deviceId = PreferenceStore.getLastConnectedDeviceName(getActivity());

		if (!TextUtils.isEmpty(deviceId)) {
			mTxtReceiverSelected.setText(deviceId);
		} else {
			mTxtReceiverSelected.setText("");
		}
	}

	/**
	 * Detaching and attaching the same fragment destroys and rebuilds its view, so onCreateView
	 * runs again and recreates the rows, switch states and listeners. commit schedules the
	 * transaction rather than running it immediately.
	 */
	public void reDraw() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this).attach(this).commit();
	}

	/**
	 * Reads the correction value from preferences, the same source refreshSettingsParams uses.
	 */
	public void setCorrectionInformation() {

		String correctionType = PreferenceStore.getLastSelectedCorrectionValue(getActivity());
		mTxtCorrectinInfoSelected.setText(correctionType);
	}

	/**
	 * The answer arrives as a broadcast that the receiver handles to set the raw switch and hide
	 * mRefreshProgress.
	 */
	void queryRawDataRecording() {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_RAW_DATA_RECORDING);
		getActivity().startService(startServiceIntent);
	}

	void queryAtlDataRecording() {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_ATL_DATA_RECORDING);
		getActivity().startService(startServiceIntent);
	}

	/**
	 * The Handler binds to the calling thread's looper, which is the main thread when called from
	 * onCreateView. If the fragment has detached by the time the runnable runs, getActivity()
	 * returns null. The resulting NullPointerException is caught, and the query is skipped.
	 */
	void queryExternalAntennaName(int time) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
					startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_NAME_ANTENNA);
					getActivity().startService(startServiceIntent);
				}
				catch (NullPointerException e)	{
					return;
				}
			}
		};

		new Handler().postDelayed(runnable, time);
	}

	/**
	 * Chooses between two commands from the boolean. No other extras are sent, so the service
	 * works out the details from the command alone.
	 */
	void enableRawDataRecording(boolean Record) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		if (Record) {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_ENABLE_RAW_DATA_RECORDING);
		} else {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_DISABLE_RAW_DATA_RECORDING);
		}
		getActivity().startService(startServiceIntent);
	}

	void enableNmeaDataRecording(boolean Record) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		if (Record) {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_ENABLE_NMEA_DATA_RECORDING);
		} else {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_DISABLE_NMEA_DATA_RECORDING);
		}
		getActivity().startService(startServiceIntent);
	}

	/**
	 * Starting carries the output port and configuration index 1. Stopping sends only the command,
	 * so any outputPort passed with false is ignored.
	 */
	void enableDebugDataRecording(boolean Record, char outputPort) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		if (Record) {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_START_RECORDING_ATL_LOG);
			startServiceIntent.putExtra("com.renveren.mobilemapper300.OUTPUT_PORT", outputPort);
			startServiceIntent.putExtra("com.renveren.mobilemapper300.CONFIGURATION_INDEX", 1);
		} else {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_STOP_RECORDING_ATL_LOG);
		}
		getActivity().startService(startServiceIntent);
	}

	/**
	 * Follows the same enable/disable pattern as enableRawDataRecording, using the
	 * Trotter-specific commands.
	 */
	void enableRawDataRecordingTrotter(boolean Record) {
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		if (Record) {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_ENABLE_RAW_DATA_RECORDING_TROTTER);
		} else {
			startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
					GpsService.COMMAND_DISABLE_RAW_DATA_RECORDING_TROTTER);
		}
		getActivity().startService(startServiceIntent);
	}

	/**
	 * Identifies the file to delete by its short name, under the same extra key that
	 * sendNameFileForTransfer uses.
	 */
	void deleteTransferAtlFile(String dgpName)
	{
		Intent startServiceIntent = new Intent(getActivity(), GpsService.class);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_DELETE_MB2_FILE);
		startServiceIntent.putExtra("com.renveren.mobilemapper300.SHORT_NAME_ATL_LOG", dgpName);
		getActivity().startService(startServiceIntent);
	}

	/**
	 * Uses the activity's support fragment manager, so the fragment must be attached when a
	 * broadcast triggers this.
	 */
	protected void showAlertDialog(CharSequence message, int title) {
		AlertDialogFragment.createBuilder(this.getActivity(), this.getActivity().getSupportFragmentManager()).setMessage(message).setTitle(title).show();
	}

	/**
	 * onSettingsClick receives one of the Constants.SETTINGS_* IDs. onSettingsFragmentResume is
	 * called during onResume after the stored settings have been reapplied.
	 */
	public interface ISettingsFragmentListener {
		void onSettingsClick(int fragmentID);
		void onSettingsFragmentResume();
	}

	/**
	 * Both guards must pass: a receiver must exist and none may be registered yet. The filter
	 * covers twelve actions, and each is handled by a branch in onReceiveConfigBroadcast.
	 */
	private void registerForBluetoothBroadcasts() {
		if (mRawDataRecordingReceiver != null && !mIsRegistered) {
			final IntentFilter filter = new IntentFilter();

			filter.addAction("com.renveren.mobilemapper300.IS_RECORDING_DATA");
			filter.addAction("com.renveren.mobilemapper300.IS_NOT_RECORDING_DATA");
			filter.addAction("com.renveren.mobilemapper300.TIMEOUT_RESPONSE_COMMAND");
			filter.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
			filter.addAction("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
			filter.addAction("com.renveren.mobilemapper300.EXTERNAL_ANTENNA_NAME");
			filter.addAction("com.renveren.mobilemapper300.CLOSE_ATL_LOG");
			filter.addAction("com.renveren.mobilemapper300.CLOSE_NMEA_LOG");
			filter.addAction("com.renveren.mobilemapper300.IS_DISABLE_ATL_DATA_RECORDING");
			filter.addAction("com.renveren.mobilemapper300.IS_ENABLE_ATL_DATA_RECORDING");
			filter.addAction("com.renveren.mobilemapper300.ATL_TIMEOUT_RESPONSE_COMMAND");
			filter.addAction("com.renveren.mobilemapper300.IS_ENABLE_OUTPUT_PORT");

			getActivity().registerReceiver(mRawDataRecordingReceiver, filter);
			mIsRegistered = true;
		}
	}

	/**
	 * An exception from unregisterReceiver is printed, and the flag is cleared anyway, so the next
	 * register call is not blocked.
	 */
	private void unRegisterForBluetoothBroadcasts() {
		if (mRawDataRecordingReceiver != null && mIsRegistered) {
			try {
				getActivity().unregisterReceiver(mRawDataRecordingReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mIsRegistered = false;
		}
	}

	/**
	 * Registered on the activity without a Handler, so onReceive runs on the main thread and can
	 * update the views directly.
	 */
	private class RawDataRecordingReceiver extends BroadcastReceiver {
		private static final String TAG = "ConfigReceiver";
		private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadCast Recieved\n");
			onReceiveConfigBroadcast(intent);

		}

		/**
		 * Dispatches on the action string. An action not matched below only gets logged.
		 */
		protected void onReceiveConfigBroadcast(Intent intent) {

			Log.d(TAG, intent.getAction());

			// A restored link re-enables the six rows that talk to the receiver. A lost link
			// disables the same six, so their clicks no longer fire while the link is down.
			if (intent.getAction().equals("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION")) {
					mLnLayoutConfigurationFile.setEnabled(true);
					mLnLayoutSendCommand.setEnabled(true);
					mLnLayoutParametersNmeaData.setEnabled(true);
					mLnLayoutRfBandSelection.setEnabled(true);
					mLnLayoutConstellationTracking.setEnabled(true);
					mLnLayoutAntennaModel.setEnabled(true);
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION")) {
					mLnLayoutConfigurationFile.setEnabled(false);
					mLnLayoutSendCommand.setEnabled(false);
					mLnLayoutRfBandSelection.setEnabled(false);
					mLnLayoutConstellationTracking.setEnabled(false);
					mLnLayoutAntennaModel.setEnabled(false);
					mLnLayoutParametersNmeaData.setEnabled(false);

			} else if (intent.getAction().equals("com.renveren.mobilemapper300.IS_DISABLE_ATL_DATA_RECORDING")) {

				Log.d(TAG, "Action disable atl data recording");

				// On non-MB2 devices, the developer spinner is hidden and the dev-started flag is
				// stored as false. On MB2, unchecking a checked switch fires its listener, which
				// sends the stop command and stores false.
				if (SpaceApplication.INSTANCE.getDeviceType() != Constants.DEVICE_MB2) {
					mRefreshProgressDevOpt.setVisibility(View.GONE);
					PreferenceStore.storeServiceStartedFromDev(getActivity(), false);

				}
				else {
					mDebugRefreshProgress.setVisibility(View.GONE);
					mSwitchDebugDataRecording.setVisibility(View.VISIBLE);
					mSwitchDebugDataRecording.setChecked(false);
				}
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.IS_ENABLE_ATL_DATA_RECORDING")) {

				Log.d(TAG, "Action enable atl data recording");

				// On non-MB2 devices, the developer spinner is hidden and the dev-started flag is
				// stored as true, mirroring the disable branch above.
				if (SpaceApplication.INSTANCE.getDeviceType() != Constants.DEVICE_MB2) {
					mRefreshProgressDevOpt.setVisibility(View.GONE);
					PreferenceStore.storeServiceStartedFromDev(getActivity(), true);
				}
				else
				{
					mDebugRefreshProgress.setVisibility(View.GONE);
					mSwitchDebugDataRecording.setVisibility(View.VISIBLE);
					enableDebugDataRecording(false, '\0');
					mSwitchDebugDataRecording.setChecked(false);
				}
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.ATL_TIMEOUT_RESPONSE_COMMAND")) {

				Log.d(TAG, "Action timeout response atl data recording");

				// On MB2 the switch falls back to the stored preference. If that differs from the
				// current state, the switch listener fires and sends the matching start or stop
				// command.
				if (SpaceApplication.INSTANCE.getDeviceType() != Constants.DEVICE_MB2) {
					mRefreshProgressDevOpt.setVisibility(View.GONE);
				}
				else
				{
					mDebugRefreshProgress.setVisibility(View.GONE);
					mSwitchDebugDataRecording.setVisibility(View.VISIBLE);
					if (PreferenceStore.isStatusAtlDataOutput(getActivity()))
						mSwitchDebugDataRecording.setChecked(true);
					else
						mSwitchDebugDataRecording.setChecked(false);
				}

			} else if (intent.getAction().equals("com.renveren.mobilemapper300.IS_ENABLE_OUTPUT_PORT")) {

				// Only MB2 reacts to this action. Checking the switch fires its listener when the
				// state changes, which sends the start command and stores true.
				if (SpaceApplication.INSTANCE.getDeviceType() == Constants.DEVICE_MB2) {
					mDebugRefreshProgress.setVisibility(View.GONE);
					mSwitchDebugDataRecording.setVisibility(View.VISIBLE);
					mSwitchDebugDataRecording.setChecked(true);
				}
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.IS_NOT_RECORDING_DATA")) {
				// Unchecking the raw switch fires its listener when the state changes. On non-MB2
				// devices that sends the disable command, matching what the service reported.
				mSwitchRawDataRecording.setVisibility(View.VISIBLE);
				mSwitchRawDataRecording.setChecked(false);
				mRefreshProgress.setVisibility(View.GONE);
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.IS_RECORDING_DATA")) {
				// Checking the raw switch fires its listener when the state changes. On non-MB2
				// devices that sends the enable command.
				mSwitchRawDataRecording.setVisibility(View.VISIBLE);
				mSwitchRawDataRecording.setChecked(true);
				mRefreshProgress.setVisibility(View.GONE);
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.EXTERNAL_ANTENNA_NAME")) {
					// ModelAntennaSettingsFragment.getPublicAntennaName converts the raw name for
					// display, and the raw name is what gets stored. A missing or empty name shows
					// the unknown string and stores an empty string.
					mExternalAntennaName = intent.getStringExtra("com.renveren.mobilemapper300.NAME_ANTENNA");

					if(mExternalAntennaName != null && !mExternalAntennaName.isEmpty()) {
						String antennaName = ModelAntennaSettingsFragment.getPublicAntennaName(mExternalAntennaName);
						mTxtAntennaModelEntered.setText(antennaName);
						PreferenceStore.storeExternalAntennaName(getActivity(), mExternalAntennaName);
					}
					else {
						mTxtAntennaModelEntered.setText(getString(R.string.unknown));
						mExternalAntennaName = "";
						PreferenceStore.storeExternalAntennaName(getActivity(), mExternalAntennaName);
					}
			}
			else if (intent.getAction().equals("com.renveren.mobilemapper300.TIMEOUT_RESPONSE_COMMAND")) {
				// Covers the raw-recording query: the spinner is hidden and a short toast reports
				// the timeout.
				mRefreshProgress.setVisibility(View.GONE);
				Log.e(TAG, "Timeout waiting responce command $PASHQ,REC expire");
				Toast.makeText(getActivity(), R.string.timeout_waiting_response_command_expire,
						Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.CLOSE_ATL_LOG")) {
				// The dialog message is the resource text followed by a space and the full file
				// path from the broadcast extra.
				String full_file_name_atl_log = intent.getStringExtra("com.renveren.PARAMETER_FULL_NAME_ATL_FILE");
				String msg = getString(R.string.debug_data_stored_in_the_file) + " " + full_file_name_atl_log;
				showAlertDialog(msg.subSequence(0, msg.length()), R.string.info);
			} else if (intent.getAction().equals("com.renveren.mobilemapper300.CLOSE_NMEA_LOG")) {
				// Builds the same kind of message as the ATL branch and logs it before showing the
				// info dialog.
				String full_file_name_nmea_log = intent.getStringExtra("com.renveren.PARAMETER_FULL_NAME_NMEA_FILE");
				String msg = getString(R.string.nmea_data_stored_in_the_file) +  " " + full_file_name_nmea_log;
				Log.d(TAG, msg);
				showAlertDialog(msg.subSequence(0, msg.length()), R.string.info);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	/**
	 * Only logs. Unregistering the receiver happens in onPause and onDestroy.
	 */
	@Override
	public void onStop() {		
		super.onStop();
		Log.i(TAG, "onStop called");
	}
}
