/*
 * Lets the user view and change the L2 and L-band settings of the GPS device behind GpsService,
 * and pick an L-band correction provider when TeriaSat is installed. When the view is built, it
 * registers a broadcast receiver and sends a query intent to GpsService. The reply broadcast fills
 * in the switches and radio buttons, then clears the change flags. Row clicks, switch toggles and
 * radio clicks only set those flags and remember the chosen provider index. Nothing reaches the
 * device until the config button is pressed: it sends one set command per changed band, stores the
 * L-band status in preferences, asks the application to switch provider and goes back.
 */
package com.renveren.android.space.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.Gps;
import com.renveren.mobilemapper300.GpsService;

import java.util.HashMap;

public class RfBandSelectionFragment extends Fragment {

	// ImageButtons
	private ImageButton mBtNextButton;

	// Linear Layout
	private LinearLayout mLnLayoutL1Frequence = null;

	private LinearLayout mLnLayoutL2Frequence = null;

	private LinearLayout mLnLayoutLband = null;

	// Linear Layout
	private LinearLayout mLnLayoutLbandSelectionProvider = null;

	private LinearLayout mLnLayoutRtxLband = null;

	private LinearLayout mLnLayoutTrsLband = null;
	private LinearLayout mLnLayoutOffLband = null;

	// Switches
	private Switch mSwitchL1 = null;

	private Switch mSwitchL2 = null;

	private Switch mSwitchLband = null;

	// progress bar
	private ProgressBar mRefreshProgress = null;

	private Context mContext;

	private int mCurrentOrientation;

	// flags , for any change
    boolean mL1change = false;
	boolean mL2change = false;
	boolean mLbandChange = false;

	// RADIO GROUP
	protected RadioGroup mRadioGroup = null;

	/**
	 * Set when the user picks a provider row or radio button; it tells the config button to apply
	 * mSelectedLband.
	 */
	boolean mRadioLbandChange = false;

	private static final int NO_OF_RADIO_BUTTONS = 3;

	/**
	 * These indices place each provider button in arRadioButtons and are also the values stored in
	 * mSelectedLband.
	 */
	private static final int INDEX_RADIO_BTN_RTX = 0;

	private static final int INDEX_RADIO_BTN_TRS = 1;

	private static final int INDEX_RADIO_BTN_LBAND_OFF = 2;

	private RadioButton[] arRadioButtons = null;

	/**
	 * Holds one of the three INDEX_RADIO_BTN values, or -1 when no provider was chosen; with -1
	 * the config button matches no branch and changes no provider.
	 */
	int mSelectedLband = -1;

	/**
	 * Read from the application in onCreateView; when true, the provider radio rows replace the
	 * plain L-band switch.
	 */
	private boolean mStatusInstalTrs = false;

	/**
	 * Device type 2 gets neither the L-band switch nor the provider rows, and queryRfBandData asks
	 * it about fewer entries.
	 */
	private int mTypeDevice = 0;

	private static RfBandSelectionFragment mRfBandSelectionFragment;

	// Broadcast receiver
	RadioFrequenceBandReceiver mRadioFrequenceBandReceiver = null;

	private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

	/**
	 * Read once, when the instance is built; this works only because mSpaceApplication above is
	 * initialised first in textual order. The retained instance never refreshes this value, unlike
	 * the preference read in the receiver.
	 */
	int mTypeCorr = PreferenceStore.getSelectedCorrectionType(mSpaceApplication);

	private TextView mTextViewRtx = null;

	private TextView mTextViewTrs = null;

	private TextView mTextViewOff = null;

	// radio button click, select only the clicked provider
	View.OnClickListener radioButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RadioButton button = (RadioButton) v;
			// Unchecking all three first leaves exactly one provider checked once the clicked one
			// is set; the switch then maps the view id to its array index.
			clearAllRadioButtons();
			button.setChecked(true);
			int id = button.getId();
			mRadioLbandChange = true;
			switch (id) {
			case R.id.radio_lband_off:
				mSelectedLband = INDEX_RADIO_BTN_LBAND_OFF;
				break;
			case R.id.radio_lband_rtx:
				mSelectedLband = INDEX_RADIO_BTN_RTX;
				break;
			case R.id.radio_lband_trs:
				mSelectedLband = INDEX_RADIO_BTN_TRS;
				break;
			// An unknown id leaves mSelectedLband as it was, although mRadioLbandChange is already
			// set.
			default:
				break;
			}
		}
	};

	// check broadcast is registered or not
	boolean mIsRegistered = false;

	/**
	 * Returns a new fragment on every call; nothing is cached.
	 */
	public static RfBandSelectionFragment getInstance() {

		return new RfBandSelectionFragment();
	}

	// OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Because the instance is retained, onCreate runs once per instance while onCreateView
		// runs again after each rotation; view fields are reassigned, but the change flags and
		// mSelectedLband keep their values.
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each field below is looked up again on every call, and the listeners read the fields at
		// click time, so they act on views of the current layout.
		View view = inflater.inflate(R.layout.fragment_radio_frequency_band,
				container, false);

		// layouts
		mLnLayoutL1Frequence = (LinearLayout) view
				.findViewById(R.id.layout_l1_frequence);
		mLnLayoutL2Frequence = (LinearLayout) view
				.findViewById(R.id.layout_l2_frequence);
		mLnLayoutLband = (LinearLayout) view.findViewById(R.id.layout_l_band);

		mLnLayoutRtxLband = (LinearLayout) view.findViewById(R.id.rtx_lband);

		mLnLayoutTrsLband = (LinearLayout) view.findViewById(R.id.trs_lband);

		mLnLayoutOffLband = (LinearLayout) view.findViewById(R.id.off_lband);

		mRefreshProgress = (ProgressBar) view
				.findViewById(R.id.l_band_progress);

		mRadioGroup = (RadioGroup) view
				.findViewById(R.id.radio_group_select_provider);

		mLnLayoutLbandSelectionProvider = (LinearLayout) view
				.findViewById(R.id.layout_lband_selection_provider);

		// whether TeriaSat is installed
		mStatusInstalTrs = SpaceApplication.INSTANCE.getStatusInstallTeriasat();

		mTypeDevice = SpaceApplication.INSTANCE.getDeviceType();

		mSwitchL1 = (Switch) view.findViewById(R.id.switchL1);
		mSwitchL2 = (Switch) view.findViewById(R.id.switchL2);

		mSwitchLband = (Switch) view.findViewById(R.id.switchLband);

		// intialize
		mContext = getActivity().getApplicationContext();
		// Captured for the tablet landscape checks in the row listeners; it is refreshed whenever
		// the view is rebuilt.
		mCurrentOrientation = getResources().getConfiguration().orientation;

		// set progress bar visible
		mRefreshProgress.setVisibility(View.VISIBLE);

		// device type 2 has no L-band provider selection
		if(mTypeDevice != 2) {
			// With TeriaSat installed, the provider rows are shown and the switch row is hidden;
			// otherwise the reverse holds.
			if (mStatusInstalTrs) {
				mLnLayoutLband.setVisibility(View.GONE);
				mLnLayoutLbandSelectionProvider.setVisibility(View.VISIBLE);
			} else {
				mLnLayoutLband.setVisibility(View.VISIBLE);
				mLnLayoutLbandSelectionProvider.setVisibility(View.GONE);
			}
		}else{
			mLnLayoutLband.setVisibility(View.GONE);
			mLnLayoutLbandSelectionProvider.setVisibility(View.GONE);
		}
		// set radio buttons
		arRadioButtons = new RadioButton[NO_OF_RADIO_BUTTONS];

		// RTX
		arRadioButtons[INDEX_RADIO_BTN_RTX] = (RadioButton) view
				.findViewById(R.id.radio_lband_rtx);
		// One listener serves all three buttons and tells them apart by view id.
		arRadioButtons[INDEX_RADIO_BTN_RTX]
				.setOnClickListener(radioButtonClickListener);

		// Teriasat
		arRadioButtons[INDEX_RADIO_BTN_TRS] = (RadioButton) view
				.findViewById(R.id.radio_lband_trs);
		arRadioButtons[INDEX_RADIO_BTN_TRS]
				.setOnClickListener(radioButtonClickListener);

		// off
		arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF] = (RadioButton) view
				.findViewById(R.id.radio_lband_off);
		arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF]
				.setOnClickListener(radioButtonClickListener);

		// TextView
		mTextViewRtx = (TextView) view
				.findViewById(R.id.textViewLbandRtx);
		mTextViewTrs = (TextView) view.findViewById(R.id.textViewTeriasat);
		mTextViewOff = (TextView) view.findViewById(R.id.textViewLbandOff);

		// LANDSCAPE ON CLICK
		mLnLayoutL1Frequence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The L1 row only moves the highlight, because its switch is forced on and
				// disabled when data arrives.
				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutL1Frequence);
				}

			}
		});
		// Left empty; the config button sends no L1 command.
		mSwitchL1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

			}
		});

		mLnLayoutL2Frequence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutL2Frequence);

				}

				// The switch is hidden when the device reported no L2 value, and clicking the row
				// then changes nothing. setChecked also fires the switch listener below, which
				// sets the same flag.
				if (mSwitchL2.getVisibility() == View.VISIBLE) {
					if (!mSwitchL2.isChecked()) {
						mSwitchL2.setChecked(true);
					} else {
						mSwitchL2.setChecked(false);
					}
					mL2change = true;
				}
			}
		});

		mSwitchL2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				// Any toggle, by the user or by code, marks L2 as changed; the receiver resets
				// this after it sets the switch from device data.
				mL2change = true;
			}
		});

		// LBand on click
		mLnLayoutLband.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutLband);
				}

				// Same toggle rule as the L2 row: a hidden switch makes the row click do nothing.
				if (mSwitchLband.getVisibility() == View.VISIBLE) {
					if (!mSwitchLband.isChecked()) {
						mSwitchLband.setChecked(true);
					} else {
						mSwitchLband.setChecked(false);
					}
					mLbandChange = true;
				}
			}
		});

		mSwitchLband.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				mLbandChange = true;
			}
		});

		// RTX
		mLnLayoutRtxLband.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutRtxLband);
				}

				// After setSelected on a landscape tablet, all buttons are unchecked, so this
				// branch runs even when RTX was already chosen and marks it as a change again. On
				// other screens, clicking the already checked row does nothing.
				if ((arRadioButtons[INDEX_RADIO_BTN_RTX].getVisibility() == View.VISIBLE)
						&& (!arRadioButtons[INDEX_RADIO_BTN_RTX].isChecked())) {
					clearAllRadioButtons();
					arRadioButtons[INDEX_RADIO_BTN_RTX].setChecked(true);
					mRadioLbandChange = true;
					mSelectedLband = INDEX_RADIO_BTN_RTX;

				}
			}
		});

		// Teriasat
		mLnLayoutTrsLband.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutTrsLband);

				}

				// Same rule as the RTX row, for the TeriaSat button.
				if ((arRadioButtons[INDEX_RADIO_BTN_TRS].getVisibility() == View.VISIBLE)
						&& (!arRadioButtons[INDEX_RADIO_BTN_TRS].isChecked())) {

					clearAllRadioButtons();
					arRadioButtons[INDEX_RADIO_BTN_TRS].setChecked(true);
					mSelectedLband = INDEX_RADIO_BTN_TRS;
					mRadioLbandChange = true;

				}

			}
		});

		mLnLayoutOffLband.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isTablet(mContext)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					setSelected(mLnLayoutOffLband);
				}
				// Same rule as the RTX row, for the off button.
				if (arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF].getVisibility() == View.VISIBLE) {
					if (!arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF].isChecked()) {
						clearAllRadioButtons();
						arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF]
								.setChecked(true);
						mRadioLbandChange = true;
						mSelectedLband = INDEX_RADIO_BTN_LBAND_OFF;
					}
				}

			}
		});

		mBtNextButton = (ImageButton) view.findViewById(R.id.imagebtn_config);
		mBtNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// set progress bar
				mRefreshProgress.setVisibility(View.VISIBLE);

				// set data
				// Set 1 -> ON, 0 -> OFF
				if (mL2change) {
					// send command to set l2 frequency
					setRfBandData(Gps.TypeRadioFrequenceBand.RF_L2,
							mSwitchL2.isChecked());
					// sleep pauses the calling thread for 100 ms between commands handed to the
					// service.
					sleep();
				}

				if (mLbandChange) {
					// send command to set l band frequency
					int status = mSwitchLband.isChecked() ? 1 : 0;

					// The same 1 or 0 drives the command and is what gets stored, so the
					// preference matches the sent state.
					setRfBandData(Gps.TypeRadioFrequenceBand.RF_LBAND,
							status != 0);
					// store in shared preference here
					PreferenceStore.storeStatusLBand(getActivity(), status);
					sleep();
				}

				if (mRadioLbandChange) {
					
					// This runs after the switch block, so when both changed, the stored status
					// ends as 1 for RTX, 2 for TeriaSat or 0 for off, overwriting the switch
					// value; -1 stores nothing.
					if (mSelectedLband == INDEX_RADIO_BTN_RTX) {
						// enable rtx
						mSpaceApplication.enableLbandRtx();
						PreferenceStore.storeStatusLBand(getActivity(), 1);

					} else if (mSelectedLband == INDEX_RADIO_BTN_TRS) {
						// enable teriasat
						mSpaceApplication.enableLbandTrs();
						PreferenceStore.storeStatusLBand(getActivity(), 2);

					} else if (mSelectedLband == INDEX_RADIO_BTN_LBAND_OFF) {
						// for off condition
						mSpaceApplication.disableLBand();
						PreferenceStore.storeStatusLBand(getActivity(), 0);

					}

				}

				// set progress bar
				mRefreshProgress.setVisibility(View.GONE);
				// Leaves the screen without waiting for any reply broadcast; the commands were
				// only handed to GpsService.
				getActivity().onBackPressed();

			}
		});

		// make a new object of the ConfigReceiver
		mRadioFrequenceBandReceiver = new RadioFrequenceBandReceiver();

		// register for all the broadcasts
		registerForBluetoothBroadcasts();
		// Now as OnCreateView called then query corresponding configuration
		queryRfBandData();

		// The receiver is registered before the query is sent, so the reply that hides the
		// progress bar has a listener. onResume then finds mIsRegistered set and does not register
		// a second time.
		return view;

	}

	void disableLBand(int ulTime) {

		final int updateTime = ulTime;

		Runnable rn = new Runnable() {
			@Override
			public void run() {

				mSpaceApplication.disableLBand();

			}
		};

		// A Handler built this way binds to the calling thread's looper, so the caller needs a
		// thread that has one, such as the main thread; the disable runs ulTime milliseconds
		// later.
		Handler handler = new Handler();

		handler.postDelayed(rn, updateTime);

	}

	/**
	 * Callers check their chosen button right after this; it relies on onCreateView having filled
	 * arRadioButtons.
	 */
	void clearAllRadioButtons() {

		arRadioButtons[INDEX_RADIO_BTN_TRS].setChecked(false);
		arRadioButtons[INDEX_RADIO_BTN_RTX].setChecked(false);
		arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF].setChecked(false);

	}

	void queryRfBandData() {

		// 1 ,0 === yes ,no
		boolean[] bQueryData = new boolean[5];

		Intent rfFrequenceBandServiceIntent = null;

		// Every entry is requested first; for device type 2 the last three are then cleared,
		// giving {true, true, false, false, false}.
		for (int index = 0; index < bQueryData.length; index++) {
			bQueryData[index] = true;
		}

		if (mTypeDevice == 2) {

			bQueryData[2] = false;
			bQueryData[3] = false;
			bQueryData[4] = false;

		}

		// make a new intent
		rfFrequenceBandServiceIntent = new Intent(getActivity(),
				GpsService.class);

		// query radio frequence ext band
		rfFrequenceBandServiceIntent
				.putExtra(
						"com.renveren.mobilemapper300.COMMAND",
						GpsService.COMMAND_QUERY_EXT_RF_BAND_DATA);

		// The reply arrives as the RADIO_FREQUENCE_EXT_BAND_DATA broadcast handled by the receiver
		// below.
		rfFrequenceBandServiceIntent.putExtra(
				"com.renveren.mobilemapper300.RF_BAND_TRACKING", bQueryData);

		// send to service
		getActivity().startService(rfFrequenceBandServiceIntent);

	}

	/**
	 * Sends one set command for one band to GpsService; startService returns at once, so the
	 * config button spaces calls with sleep.
	 */
	void setRfBandData(Gps.TypeRadioFrequenceBand ulBandType, boolean bState) {

		Intent rfFrequenceBandServiceIntent = null;

		// make a new intent
		rfFrequenceBandServiceIntent = new Intent(getActivity(),
				GpsService.class);

		// set radio frequence parameter
		rfFrequenceBandServiceIntent.putExtra(
				"com.renveren.mobilemapper300.COMMAND",
				GpsService.COMMAND_SET_RF_BAND_DATA);

		rfFrequenceBandServiceIntent.putExtra(
				"com.renveren.mobilemapper300.RF_BAND_TYPE", ulBandType);

		// bands
		rfFrequenceBandServiceIntent.putExtra(
				"com.renveren.mobilemapper300.RF_BAND_STATE", bState);

		// send to service
		getActivity().startService(rfFrequenceBandServiceIntent);
	}

	// register for broadcast
	private void registerForBluetoothBroadcasts() {

		// Null only after onDestroy cleared it; then nothing is registered.
		if (mRadioFrequenceBandReceiver == null) {

			return;
		}
		// The flag keeps onCreateView and onResume from registering the same receiver twice.
		if (!mIsRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.renveren.mobilemapper300.RADIO_FREQUENCE_EXT_BAND_DATA");
			intentFilter
					.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");

			// lost connection with device
			intentFilter
					.addAction("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
			// Listens for the band data reply and for the two connection broadcasts, which the
			// receiver accepts but does nothing with.
			getActivity().registerReceiver(mRadioFrequenceBandReceiver,
					intentFilter);

			mIsRegistered = true;
		}

	}

	// unregister
	private void unRegisterForBluetoothBroadcasts() {

		if (mRadioFrequenceBandReceiver == null) {

			return;
		}
		if (mIsRegistered) {
			// Any failure from unregistering is printed, and the flag is cleared anyway, so a
			// later register call is not skipped.
			try {
				getActivity().unregisterReceiver(mRadioFrequenceBandReceiver);
			} catch (Exception ex) {

				ex.printStackTrace();
			}
			mIsRegistered = false;
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		if (mIsRegistered) {
			// keep the receiver so onResume can register it again
			unRegisterForBluetoothBroadcasts();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// register again
		registerForBluetoothBroadcasts();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The receiver is dropped only if it is still registered; after onPause it stays non-null.
		if (mIsRegistered) {
			unRegisterForBluetoothBroadcasts();
			mRadioFrequenceBandReceiver = null;
		}

	}

	/**
	 * broadcast receiver for this fragment
	 */
	private class RadioFrequenceBandReceiver extends BroadcastReceiver {

		private static final String TAG = "ConfigReceiver";

		private HashMap<String, Integer> mTexts;

		RadioFrequenceBandReceiver() {

			mTexts = new HashMap<String, Integer>();

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "BroadCast Recieved\n");

			onReceiveConfigBroadcast(intent);

		}

		/**
		 * Called after the device state is applied. The setChecked calls fire the L2 and L-band
		 * listeners, so without this reset those calls would count as user changes and the config
		 * button would resend them.
		 */
		void clearFlagsChange() {

			// all flag

			mL1change = false;
			mL2change = false;
			mLbandChange = false;
			mRadioLbandChange = false;

		}

		protected void onReceiveConfigBroadcast(Intent intent) {

			// action
			String action = intent.getAction();

			if (action.equals("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION")) {
				// reconnected with gps device
			} else if (action
					.equals("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION")) {
				// connection lose from gps device

			} else if (action
					.equals("com.renveren.mobilemapper300.RADIO_FREQUENCE_EXT_BAND_DATA")) {

				// set progress bar
				mRefreshProgress.setVisibility(View.GONE);

				// output type L1,L2,LBAND ,by default -1; the L1 value is not used
				intent.getIntExtra("com.renveren.mobilemapper300.L1_DATA", -1);

				// -1 marks a value the intent did not carry.
				int iValueL2 = intent.getIntExtra(
						"com.renveren.mobilemapper300.L2_DATA", -1);

				int iOutputValue = intent.getIntExtra(
						"com.renveren.mobilemapper300.LBAND_DATA", -1);

				int iRadioOutputValue = intent.getIntExtra(
						"com.renveren.mobilemapper300.LBAND_DATA_RTX", -1);

				int iRadioOutputValueTeriasat = intent.getIntExtra(
						"com.renveren.mobilemapper300.LBAND_DATA_TRS", -1);

				mSwitchL1.setChecked(true);
				// disabled
				mSwitchL1.setEnabled(false);

				// For example, an L2 value of 1 checks the switch and 0 unchecks it. A missing
				// value (-1) hides the switch, so the row can no longer toggle it.
				if (iValueL2 > 0) {
					mSwitchL2.setChecked(true);
				} else if (iValueL2 == 0) {
					mSwitchL2.setChecked(false);
				} else {
					mSwitchL2.setVisibility(View.GONE);
				}
				// Device type 2 skips all L-band handling; only L1 and L2 are set from the reply.
				if(mTypeDevice != 2) {
					if (!mStatusInstalTrs) {
						mSwitchLband.setVisibility(View.VISIBLE);
						if (iOutputValue > 0) {
							mSwitchLband.setChecked(true);
						} else if (iOutputValue == 0) {
							mSwitchLband.setChecked(false);
						} else {
							mSwitchLband.setVisibility(View.GONE);
						}
					} else {
						mRadioGroup.setVisibility(View.VISIBLE);
						// RTX wins when both provider values are positive. When mTypeCorr names
						// the active provider, the other choices and their labels are hidden.
						if (iOutputValue > 0) {

							if (iRadioOutputValue > 0) {
								arRadioButtons[INDEX_RADIO_BTN_RTX]
										.setChecked(true);
								if (mTypeCorr == Constants.SELECTED_RTX_LBAND) {
									// Now hide TeriaSat and OFF
									arRadioButtons[INDEX_RADIO_BTN_TRS]
											.setVisibility(View.GONE);
									arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF]
											.setVisibility(View.GONE);
									mTextViewTrs.setVisibility(View.GONE);
									mTextViewOff.setVisibility(View.GONE);

								}

							} else if (iRadioOutputValueTeriasat > 0) {
								arRadioButtons[INDEX_RADIO_BTN_TRS]
										.setChecked(true);
								if (mTypeCorr == Constants.SELECTED_TRS_LBAND) {
									// Now hide RTX and OFF
									arRadioButtons[INDEX_RADIO_BTN_RTX]
											.setVisibility(View.GONE);
									arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF]
											.setVisibility(View.GONE);

									mTextViewRtx.setVisibility(View.GONE);
									mTextViewOff.setVisibility(View.GONE);
								}
							} else
								Log.d(TAG, "Unknown provider");

						} else if (iOutputValue == 0) {
							// Checked in code only, so mSelectedLband keeps whatever value it had.
							arRadioButtons[INDEX_RADIO_BTN_LBAND_OFF]
									.setChecked(true);
						} else
							// hide it
							mRadioGroup.setVisibility(View.GONE);
					}

					// Read fresh from preferences rather than from mTypeCorr, so it reflects the
					// current setting. When it locks, every L-band control and provider row is
					// disabled.
					int typeCorrection = PreferenceStore
							.getSelectedCorrectionType(getActivity());
					// correction types 4 and 5 lock the L-band selection
					if ((typeCorrection == Constants.SELECTED_RTX_LBAND)
							|| (typeCorrection == Constants.SELECTED_TRS_LBAND)) {
						mSwitchLband.setEnabled(false);
						mRadioGroup.setEnabled(false);
						for (RadioButton radioButton : arRadioButtons) {
							radioButton.setEnabled(false);
						}
						mLnLayoutRtxLband.setEnabled(false);
						mLnLayoutTrsLband.setEnabled(false);
						mLnLayoutOffLband.setEnabled(false);

					} else if (!arRadioButtons[INDEX_RADIO_BTN_TRS].isChecked()
							&& (typeCorrection == Constants.SELECTED_NTRIP ||
							typeCorrection == Constants.SELECTED_DIP)) {
						// When TeriaSat is not the checked provider and the correction type is
						// NTRIP or DIP, the TeriaSat option and its label are removed.
						arRadioButtons[INDEX_RADIO_BTN_TRS]
								.setVisibility(View.GONE);
						mTextViewTrs.setVisibility(View.GONE);

					}
				}

				// clear all flags
				clearFlagsChange();
			}

		}
	}

	/**
	 * Besides moving the highlight, for a provider row this unchecks every radio button. The
	 * provider rows check theirs again right after; the L1, L2 and L-band rows leave them as
	 * they are.
	 */
	public void setSelected(LinearLayout l) {
		// all off
		mLnLayoutL1Frequence.setSelected(false);
		mLnLayoutL2Frequence.setSelected(false);
		mLnLayoutLband.setSelected(false);
		mLnLayoutRtxLband.setSelected(false);
		mLnLayoutTrsLband.setSelected(false);
		mLnLayoutOffLband.setSelected(false);
		if (l == mLnLayoutRtxLband || l == mLnLayoutTrsLband || l == mLnLayoutOffLband) {
			clearAllRadioButtons();
		}
		// selected one on
		if (l != null) {
			// Passing null just clears every highlight.
			l.setSelected(true);

		}
	}

	public void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets code further up the stack still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

}
