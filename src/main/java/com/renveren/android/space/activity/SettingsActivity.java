/*
 * Hosts the receiver and correction settings screens as fragments and moves between them in answer
 * to callbacks from those fragments. The tag of the screen on display is kept in
 * mCurrentFragmentTag, which drives back navigation, the action bar title, state saving and which
 * fields get restored. On a tablet in landscape the settings menu stays in a left pane and detail
 * screens replace one another beside it. Elsewhere each screen replaces the whole area and goes on
 * the back stack. NTRIP, DIP and RTX IP setups check the network and the receiver connection,
 * start the correction service and show a progress dialog until onCorrectionStatus reports a
 * connection. Network errors that arrive while the activity is paused are held in iErrorStatus and
 * replayed in onResume.
 */
package com.renveren.android.space.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.entity.DipHistory;
import com.renveren.android.space.entity.NtripHistory;
import com.renveren.android.space.fragments.ConfigurationFileSettingsFragment;
import com.renveren.android.space.fragments.ConstellationTrackingFragment;
import com.renveren.android.space.fragments.CorrectionServerFragment;
import com.renveren.android.space.fragments.CorrectionServerFragmentRtxIp;
import com.renveren.android.space.fragments.DipHistoryFragment;
import com.renveren.android.space.fragments.DipSettingsFragment;
import com.renveren.android.space.fragments.FirmwareLoadingFragment;
import com.renveren.android.space.fragments.HeightSettingsFragment;
import com.renveren.android.space.fragments.HelpFragment;
import com.renveren.android.space.fragments.ModelAntennaSettingsFragment;
import com.renveren.android.space.fragments.MountPointEntryFragment;
import com.renveren.android.space.fragments.NtripEditSettingsFragment;
import com.renveren.android.space.fragments.NtripHistoryFragment;
import com.renveren.android.space.fragments.NtripSettingsFragment;
import com.renveren.android.space.fragments.ParametersNmeaDataFragment;
import com.renveren.android.space.fragments.ReceiverSelectionFragment;
import com.renveren.android.space.fragments.RfBandSelectionFragment;
import com.renveren.android.space.fragments.SendCommandSettingsFragment;
import com.renveren.android.space.fragments.SettingsFragment;
import com.renveren.android.space.fragments.SourceTableFragment;
import com.renveren.android.space.fragments.dialogs.ProgressDialogFragment;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.receiver.CorrectionReceiver;
import com.renveren.mobilemapper300.GpsService;
import com.renveren.mobilemapper300.LogWriter;

/**
 * Besides the two listener interfaces named here, the overridden callbacks below are how the
 * settings fragments report user actions back to this activity.
 */
public class SettingsActivity extends SettingsBaseActivity implements
		SettingsFragment.ISettingsFragmentListener,HelpFragment.IHelpFragment {
	/**
	 * Starts at the menu tag; onCreate may replace it from the saved bundle before
	 * setFragmentToView reads it to choose the first layout.
	 */
	private String mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
	/**
	 * Read once in onCreate, so every tablet-landscape test in this class uses the orientation at
	 * creation rather than querying the current configuration again.
	 */
	private int mCurrentOrientation;
	private final String TAG = SettingsActivity.class.getSimpleName();
	private SettingsFragment mSettingsFragment=null;
	/**
	 * isAlive is true only between onResume and onPause, and onNetworkError uses it to choose
	 * between showing an alert and deferring the error. mIsCalled is set by showAlert(int,int) and
	 * cleared when the exit confirmation is shown, so a positive click on an ordinary alert is not
	 * taken as confirmation to leave.
	 */
	private boolean isAlive=false,mIsCalled=false;
	/**
	 * -1 means no error is pending; otherwise it holds the last error code that arrived while the
	 * source table screen could not show it.
	 */
	private int iErrorStatus=-1;
	/**
	 * Title resource restored from the saved bundle, or -1 when none was saved; onResume reapplies
	 * it.
	 */
	private int mTitle =-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		// Clears the in-progress flag so a back press on a freshly created activity does not ask
		// for confirmation; onResume sets it again when a history screen is current.
		mSpaceApplication.setConnectionInProgress(false);
		mActionBar = getActionBar();
		
		// The tag has to be restored before setFragmentToView runs, because that method picks the
		// initial layout from it.
		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("CURRENT_FRAGMENT_TAG")){
				mCurrentFragmentTag = savedInstanceState.getString("CURRENT_FRAGMENT_TAG");	
			}
		}
		if (savedInstanceState != null) {
			// onSaveInstanceState writes the title only when it is not -1, so the key test and the
			// -1 test both leave mTitle at -1 when no title was kept.
			if(savedInstanceState.containsKey("CURRENT_ACTIONBAR_TITLE") && savedInstanceState.getInt("CURRENT_ACTIONBAR_TITLE")!= -1){
				mTitle = savedInstanceState.getInt("CURRENT_ACTIONBAR_TITLE");
			}
		}
		
		if (savedInstanceState != null) {			
			// getBoolean yields false when the key is absent, so a bundle without it means no new
			// connection is pending.
			isNewConnection = savedInstanceState.getBoolean("IS_NEW_CONNECTION_TAG");
		}
		
		mCurrentOrientation = getResources().getConfiguration().orientation;
		// Must be assigned before setFragmentToView, which uses the fragment manager to find,
		// remove and add fragments.
		mFragmentManager = getSupportFragmentManager();	
		setFragmentToView();
	}

	/**
	 * Set the bundle restored values to NTRIP or DIP attributes here
	 * */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate, so mCurrentFragmentTag already holds the restored
		// tag. The two tag sets tested below match those in onSaveInstanceState and do not
		// overlap, which lets the shared keys FRIENDLY_NAME, PORT, HOSTNAME and
		// TEMP_CREDENTIAL_PARAM go to the NTRIP fields or the DIP fields without mixing them.
		super.onRestoreInstanceState(savedInstanceState);

		if(mCurrentFragmentTag.equals(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG) || 
				mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG) ||
				mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG) ||
				mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)){
			if (savedInstanceState != null) {
				mNtripFriendlyName = savedInstanceState.getString("FRIENDLY_NAME");
				mNtripPort = savedInstanceState.getString("PORT");
				mNtripHostname = savedInstanceState.getString("HOSTNAME");
				mNtripMountPointValue = savedInstanceState.getString("MOUNT_POINT");
				mNtripPassword = savedInstanceState.getString("PASSWORD");
				mNtripUsername = savedInstanceState.getString("USERNAME");
				mNtripHistoryId = savedInstanceState.getLong("NTRIP_HISTORY_ID");
				
				mNtripConnection = (NtripHistory) savedInstanceState.getSerializable("NTRIP_CONNECTION");
				mCorrectionServerCredentialsParam = (CorrectionServerCredentialsParam) savedInstanceState.getSerializable("TEMP_CREDENTIAL_PARAM");
			}
		}
		
		if(mCurrentFragmentTag.equals(CURRENT_DIP_HISTORY_FRAGMENT_TAG) || 
				mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG)){
			if (savedInstanceState != null) {
				mDipFriendlyName = savedInstanceState.getString("FRIENDLY_NAME");
				mDipPort = savedInstanceState.getString("PORT");
				mDipHostname = savedInstanceState.getString("HOSTNAME");
				mCorrectionServerCredentialsParam = (CorrectionServerCredentialsParam) savedInstanceState.getSerializable("TEMP_CREDENTIAL_PARAM");
				mDipHistoryId = savedInstanceState.getLong("DIP_HISTORY_ID");
				mDipConnection = (DipHistory) savedInstanceState.getSerializable("DIP_CONNECTION");
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the application's network change request flag to true on every resume.
		mSpaceApplication.setNetworkChangeRequest(true);
		isAlive=true;
		// Replays an error deferred while paused. onNetworkError still needs the source table
		// screen to be current; if it is not, the code it stores again is reset to -1 by the next
		// line, so that error is dropped rather than kept.
		if (iErrorStatus!=-1) {
			onNetworkError(iErrorStatus);
			iErrorStatus=-1;
		}

		
		// Only in tablet landscape does the menu fragment stay on screen, so only then is its
		// selected row highlighted to match the restored detail screen.
		if (Util.isTablet(this)
				&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
			mSettingsFragment = (SettingsFragment) mFragmentManager
					.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
			if (mSettingsFragment != null){
				mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
			}
		}
		// A visible progress dialog means a connection attempt began before the pause. A status
		// the application kept meanwhile (-1 means none) is delivered now and then cleared, so the
		// result is neither lost nor handled twice.
		if (isProgressShowing()) {
			int status=mSpaceApplication.getCorrectionStatus();
			if (status!=-1) {
				mSpaceApplication.clearNotification(Constants.NOTIFICATION_ID_CORRECTION);
				onCorrectionStatus(status);
				mSpaceApplication.setCorrectionStatus(-1);
			}
		}
		// The restored title goes on first; when the menu is current, the next check overrides it
		// with the settings title.
		if (mTitle!=-1) {
			setActionBarTitle(mTitle);
		}
		if (mCurrentFragmentTag.equals(CURRENT_SETTINGS_FRAGMENT_TAG))
			setActionBarTitle(R.string.settings);
		// On the NTRIP or DIP history screens the connection is marked in progress, which makes
		// onBackPressed ask before leaving.
		if(mCurrentFragmentTag.equals(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG) || 
				mCurrentFragmentTag.equals(CURRENT_DIP_HISTORY_FRAGMENT_TAG)){
			mSpaceApplication.setConnectionInProgress(true);
		}
	}
	
	/**
	 * After the base handling, a new NTRIP setup stays on the mount point entry state, while
	 * editing a saved entry goes back under the NTRIP form tag.
	 */
	@Override
	public void onMountPointSelected(String mNtripHostname, String mountPoint ) {
		super.onMountPointSelected(mNtripHostname, mountPoint);
		if(!isEditSelectedNtripSetting()){
			mCurrentFragmentTag = CURRENT_STATE_MOUNTPOINT_ENTRY_TAG;
		}else{
			mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	@Override
	public void getSelectedCorrectionType(int selectedCorrectionType) {
		Log.i(TAG, "Selected Correction Type" + mSelectedCorrectionType);
		this.mSelectedCorrectionType = selectedCorrectionType;
		PreferenceStore.storeSelectedCorrectionType(this,
				mSelectedCorrectionType);
	}

	@Override
	public void getSelectedCorrectionTypeRtxIp(int selectedCorrectionTypeRtxIp) {
		Log.i(TAG, "Selected Correction Type Rtx Ip" + mSelectedCorrectionType);
		this.mSelectedCorrectionTypeRtxIp = selectedCorrectionTypeRtxIp;
		PreferenceStore.storeSelectedMountPointRtxIp(this,mSelectedCorrectionTypeRtxIp);
	}

	@Override
	public void onBluetoothFragmentAttached() {
        if (mReceiverSelectionFragment != null ) {
            mReceiverSelectionFragment.startDiscoveryProcess();
        }
		super.onBluetoothFragmentAttached();
		
	}

	@Override
	public void onBluetoothItemSelected(BluetoothDevice mBluetooth) {
		super.onBluetoothItemSelected(mBluetooth);
		LogWriter
				.getInstance()
				.writeLog(
						"SettingsActivity",
						"onBluetoothItemSelected "
								+ mBluetooth + "\r\n");
		startCorrectionService(PreferenceStore
				.getLastSuccessfulConnectionParam(mSpaceApplication));
	}

	@Override
	public void bluetoothOnPaused() {
        mShouldStartNewBTDiscovery = false;
	}

	@Override
	public void onBluetoothScanStarted() {
		if (Util.isServiceRunning(GpsService.class, SettingsActivity.this))
			mSpaceApplication.stopGps();
	}

	@Override
	public void bluetoothTurnedOn() {
		if (mReceiverSelectionFragment != null
				&& (mReceiverSelectionFragment.getBluetoothState() == ReceiverSelectionFragment.BluetoothState.IDLE
				|| mReceiverSelectionFragment.getBluetoothState() == ReceiverSelectionFragment.BluetoothState.DISCOVERY_IN_PROGRESS))
			mReceiverSelectionFragment.startNewDiscovery();
	}

	@Override
	public void onConnectionDone() {		
		if (Util.isTablet(this)
				&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
			mSettingsFragment = (SettingsFragment) mFragmentManager
					.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
			if (mSettingsFragment != null)
				mSettingsFragment.reDraw();
		}
	}

	@Override
	public void onDisconnect() {
		super.onDisconnect();
		if (Util.isTablet(this)
				&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
			mSettingsFragment = (SettingsFragment) mFragmentManager
					.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
			mSettingsFragment.setReceiver();
		}
	}

	@Override
	public void onSourceTableSelection(String hostname, String friendlyname,
			String port) {
		Log.i(TAG, "Get Source Table Selected");
		mNtripHostname = hostname;
		mNtripFriendlyName = friendlyname;
		mNtripPort = port;
		mNtripHistoryId = -1;

		if (!Util.isNetworkAvailable(this)) {
			showAlert(R.string.please_check_your_internet_connectivity);
		} else {
			if (isSameNtripFriendlyName()) {
				showAlert(R.string.friendly_name_already_exists_please_enter_a_different_friendly_name);
			} else {
				mCurrentFragmentTag = CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG;
				setFragment(SourceTableFragment.getInstance(mNtripHostname,
						mNtripPort, mNtripUsername, mNtripPassword),
						CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
		}
	}

	@Override
	public void onSourceTableSelection(String hostname, String friendlyname,
			String port, String mountPoint, String password, String username,
			long mNtripHistoryId) {
		Log.i(TAG, "Get Source Table Selected");
		this.mNtripHostname = hostname;
		mNtripFriendlyName = friendlyname;
		mNtripPort = port;
		this.mNtripHistoryId = mNtripHistoryId;
		mNtripMountPointValue = mountPoint;
		mNtripPassword = password;
		mNtripUsername = username;

		if (!Util.isNetworkAvailable(this)) {
			showAlert(R.string.please_check_your_internet_connectivity);
		} else {
			mCurrentFragmentTag = CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG;
			setFragment(SourceTableFragment.getInstance(mNtripHostname,
					mNtripPort, mNtripUsername, mNtripPassword),
					CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
	}
	/**
	 * Download progress and mount point callbacks need no action here, so they are left empty.
	 */
	@Override
	public void updateMessage(int download_status_message) {}
	@Override
	public void updateTitleMessage(int title_status_message) {}
	@Override
	public void onStartDownloadSourceTable() {}
	@Override
	public void onFinishDownloadSourceTable() {}
	@Override
	public void onMountPointSelection() {}
	@Override
	public void onMountPointEntryCancel() {
		clearStrRecord();
	}
	
	@Override
	public void onNetworkError(int errorCode) {
		if (isAlive && mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) {
			switch (errorCode) {
			case Constants.ERROR_NETWORK_UNKNOWN:
				Log.i(TAG, "onNetworkError: ERROR_NETWORK_UNKNOWN");
				showAlertDialog(R.string.error_occured_while_connecting_with_the_server,R.string.alert);
				break;
			case Constants.ERROR_NETWORK_UNKNOWN_HOST:
				Log.i(TAG, "onNetworkError: ERROR_NETWORK_UNKNOWN_HOST");
				// An unknown host is reported as a host problem only when the network is up; with
				// no network the connectivity message is shown instead.
				if (Util.isNetworkAvailable(this))
					showAlertDialog(R.string.error_internet_connectivity_unknown_host,R.string.alert);
				else {
					showAlertDialog(R.string.please_check_your_internet_connectivity,R.string.alert);
				}
				break;
			case Constants.ERROR_NETWORK_CONNECTION_REFUSED:
				Log.i(TAG, "onNetworkError: ERROR_NETWORK_CONNECTION_REFUSED");
				showAlertDialog(R.string.error_internet_connectivity_host_refused,R.string.alert);
				break;

			default:
				break;
			}
			if (mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG) != null) {
				mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
				if (!isEditSelectedNtripSetting()) {
					setFragment(NtripSettingsFragment.getInstance(
							mNtripFriendlyName, mNtripHostname, mNtripPort),
							CURRENT_NTRIP_FRAGMENT_TAG,
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
				} else{
				setFragment(NtripEditSettingsFragment.getInstance(
							mNtripFriendlyName, mNtripHostname, mNtripPort,
							mNtripMountPointValue, mNtripUsername,
							mNtripPassword, mNtripHistoryId),
							CURRENT_NTRIP_FRAGMENT_TAG,
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
			}
		}else{
			iErrorStatus=errorCode;
		}
	}

	@Override
	public void onSourceTableCancel() {
		clearStrRecord();
	}

	/**
	 * Rebuilds whichever NTRIP form sits under the NTRIP tag. The instanceof test keeps an edit
	 * form as an edit form, with its history id. If no fragment has that tag, nothing is navigated
	 * and the title is left as it was.
	 */
	public void clearStrRecord() {
		Fragment fragment = mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG);
		if (fragment != null) {
			if (fragment instanceof NtripSettingsFragment) {
				mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
				setFragment(NtripSettingsFragment.getInstance(
						mNtripFriendlyName, mNtripHostname, mNtripPort),
						CURRENT_NTRIP_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
				}
			else if (fragment instanceof NtripEditSettingsFragment) {
				mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
				setFragment(NtripEditSettingsFragment.getInstance(
						mNtripFriendlyName, mNtripHostname, mNtripPort,
						mNtripMountPointValue, mNtripUsername, mNtripPassword,
						mNtripHistoryId), CURRENT_NTRIP_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
			setActionBarTitle(R.string.ntrip_settings);
		}
		// mNtripStrRecord is cleared only when no mount point value is set, so a chosen mount
		// point keeps its record.
		if(TextUtils.isEmpty(mNtripMountPointValue))
			mNtripStrRecord="";
	}

	@Override
	public void showAlert(int msg, int titleMsg) {
		// Marks that the next positive click belongs to this alert, so onPositiveButtonClicked
		// returns early instead of treating it as exit confirmation.
		mIsCalled=true;
		showAlertDialog(msg, titleMsg);
	}

	@Override
	public void onNtripFragmentResume() {
		super.onNtripFragmentResume();
		setActionBarTitle(R.string.ntrip_settings);
	}
	
	@Override
	public void onSettingsFragmentResume() {}
	
	/**
	 * Starts the correction service with the selected RTX IP mount point
	 * */
	private void setFragmentToConfigRtxIp() {
		Log.i(TAG, "Showing CorrectionServer-->RTX IP Correction Settings");
		if(!mSpaceApplication.isConnected()){
			showAlert(R.string.receiver_is_disconnected);
			return;
		}
		/**check internet connection availability*/
		if (Util.isNetworkAvailable(this)) {
			PreferenceStore
					.storeLastSelectedMountPointRtxIp(this, mSelectedCorrectionTypeRtxIp);
			// Resetting to -1 means onResume will only act on a status that arrives after this
			// attempt starts.
			mSpaceApplication.setCorrectionStatus(-1);
			isNewConnection = true;
			mProgressDialog = new ProgressDialogFragment();
			mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);
			saveRtxCredentialsParam(mSelectedCorrectionTypeRtxIp);
			startCorrectionService(PreferenceStore.getRtxSettings(this));
		} else {
			showAlert(R.string.please_check_your_internet_connectivity);
		}
	}


	/**
	 * Applies the selected correction type or opens its settings fragment.
	 * */
	private void setFragmentToConfig() {
		PreferenceStore.storeStatusLBand(this, -1);
		PreferenceStore.storeStatusSbas(this,
				SpaceApplication.DEFAULT_STATUS_SBAS);
		SpaceApplication.INSTANCE.getDeviceType();
		switch (mSelectedCorrectionType) {
		case Constants.SELECTED_NTRIP:
			mCurrentFragmentTag = CURRENT_NTRIP_HISTORY_FRAGMENT_TAG;
			setFragment(NtripHistoryFragment.getInstance(),
					CURRENT_NTRIP_HISTORY_FRAGMENT_TAG,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			setActionBarTitle(R.string.ntrip_settings);
			Log.i(TAG, "Showing CorrectionServer -->FriendlyFragment Settings");
			break;
		case Constants.SELECTED_DIP:
			Log.i(TAG, "Showing CorrectionServer-->DIP Correction Settings");
			mCurrentFragmentTag = CURRENT_DIP_HISTORY_FRAGMENT_TAG;
			setActionBarTitle(R.string.dip_settings);
			setFragment(DipHistoryFragment.getInstance(),
					CURRENT_DIP_HISTORY_FRAGMENT_TAG,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			break;
		case Constants.SELECTED_SBAS:
			// The correction service is stopped before the receiver switches to SBAS. sleep(600)
			// separates enabling SBAS from disabling L-band.
			mSpaceApplication.stopCorrectionService();
			mSpaceApplication.enableSbas();
			sleep(600);
			mSpaceApplication.disableLBand();
			PreferenceStore.storeLastSelectedCorrectionType(this,
					Constants.SELECTED_SBAS);
			// The last successful connection parameters are cleared, so they no longer hold an
			// earlier IP-based connection.
			PreferenceStore.storeLastSuccessfulConnectionParam(this,null);
			setActionBarTitle(R.string.settings);
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			// In tablet landscape the detail panes are removed and the menu beside them is
			// refreshed. Elsewhere a new menu replaces the whole area without being added to the
			// back stack.
			if (Util.isTablet(this)
					&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
				removeFragment();
				mSettingsFragment = (SettingsFragment) mFragmentManager
						.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
				mSettingsFragment.setCorrectionInformation();
			} else {
				mSettingsFragment = SettingsFragment.getInstance();
				setFragment(mSettingsFragment, mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
			Log.i(TAG, "Showing CorrectionServer -->SBAS Correction Settings");
			break;
		case Constants.SELECTED_RTX_LBAND:
		case Constants.SELECTED_TRS_LBAND:
			mSpaceApplication.stopCorrectionService();
			mSpaceApplication.disableSbas();
			sleep(600);
			// Stops the service and disables SBAS before enabling L-band. The RTX type passes 1
			// and the TRS type passes 2 to enableLbandType, and the last selected type is stored
			// to match.
			if (mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND) {
				mSpaceApplication.enableLbandType(1);
			} else {
				mSpaceApplication.enableLbandType(2);
			}
			if (mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND) {
				PreferenceStore.storeLastSelectedCorrectionType(this,
						Constants.SELECTED_RTX_LBAND);
			} else {
				PreferenceStore.storeLastSelectedCorrectionType(this,
						Constants.SELECTED_TRS_LBAND);
			}
			PreferenceStore.storeLastSuccessfulConnectionParam(this,null);
			setActionBarTitle(R.string.settings);
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			if (Util.isTablet(this)
					&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
				removeFragment();
				mSettingsFragment = (SettingsFragment) mFragmentManager
						.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
				mSettingsFragment.setCorrectionInformation();
			} else {
				mSettingsFragment = SettingsFragment.getInstance();
				setFragment(mSettingsFragment, mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
			Log.i(TAG, "Showing CorrectionServer -->L-BAND Correction Settings");
			break;
		case Constants.SELECTED_RTX_IP:
			Log.i(TAG, "Showing CorrectionServer-->RTX IP Correction Settings");
			mCurrentFragmentTag = CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG;
			setFragment(CorrectionServerFragmentRtxIp.getInstance(),
					CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG,
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			break;
		}
	}

	@Override
	public void onSettingsClick(int menuItem) {
		mSpaceApplication.setConnectionInProgress(false);
		isNewConnection = false;

		// When a credentials parameter is pending it is dropped and the correction state reverts.
		// If the last selected type is none of SBAS, RTX L-band or TRS L-band, the service
		// restarts with the last successful parameters when some are stored; otherwise the service
		// is stopped.
		if (mCorrectionServerCredentialsParam != null) {
			mCorrectionServerCredentialsParam = null;
			if (PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_SBAS&& PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_RTX_LBAND  && PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_TRS_LBAND) {
				CorrectionServerCredentialsParam param = PreferenceStore
						.getLastSuccessfulConnectionParam(this);
				if (param != null) {
					startCorrectionService(param);
				}
			}
			else
				mSpaceApplication.stopCorrectionService();
		}
		// In tablet landscape the menu stays in its own pane, so detail screens stay off the back
		// stack. Elsewhere they replace the menu, and the back stack lets Back return to it.
		boolean isToBeAddedtoBackQueue = (Util.isTablet(this) && Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) ? false
				: true;
		switch (menuItem) {
		case Constants.SETTINGS_RECEIVER_SELECTION:
			// Each detail case does nothing when its screen is already current, so taps on the
			// same row do not stack copies of it.
			if (!mCurrentFragmentTag.equals(CURRENT_RECEIVER_FRAGMENT_TAG)) {
				mReceiverSelectionFragment = ReceiverSelectionFragment.getInstance();
				setActionBarTitle(R.string.receiver_settings);
				mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
				setFragment(mReceiverSelectionFragment, mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				// Opening receiver selection stops GPS and sets the application's old device
				// selection flag to true.
				mSpaceApplication.stopGps();
				mSpaceApplication.setOldDeviceSel(true);
				Log.i(TAG, "set true for the old device selection");
			}
			break;
		case Constants.SETTINGS_CORREC_SERVER_SELECTION:
			if (!mCurrentFragmentTag.equals(CURRENT_CORRECTION_FRAGMENT_TAG)) {
				mCurrentFragmentTag = CURRENT_CORRECTION_FRAGMENT_TAG;
				setActionBarTitle(R.string.settings);
				setFragment(CorrectionServerFragment.getInstance(),
						mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
			}
			break;
		case Constants.SETTINGS_HELP:
			if (!mCurrentFragmentTag.equals(CURRENT_SETTINGS_HELP_TAG)) {
				mCurrentFragmentTag =CURRENT_SETTINGS_HELP_TAG; 
				setFragment(HelpFragment.getInstance(), CURRENT_SETTINGS_HELP_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.help);
			}
			break;
		case Constants.SETTINGS_ANTENNA_HEIGHT:
			if (!mCurrentFragmentTag.equals(CURRENT_ANT_HEIGHT_FRAGMENT_TAG)) {
				mCurrentFragmentTag = CURRENT_ANT_HEIGHT_FRAGMENT_TAG;
				setFragment(HeightSettingsFragment.getInstance(),
						CURRENT_ANT_HEIGHT_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.antenna_height_settings);
			}
			break;
		case Constants.SETTINGS_CONFIGURATION_FILE:
			// Configuration file, antenna model and firmware loading all use one tag, so the guard
			// also checks the fragment's class. For example, if the tag is current but holds
			// ModelAntennaSettingsFragment, this entry still opens.
			if (!(mCurrentFragmentTag
					.equals(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) && mFragmentManager.findFragmentByTag(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) instanceof ConfigurationFileSettingsFragment)) {
				mCurrentFragmentTag = CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG;
				setFragment(ConfigurationFileSettingsFragment.getInstance(),
						CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.configuration_file_settings);
			}
			break;
		// About and developer options clear the detail panes and open separate activities, leaving
		// the menu as the current screen.
		case Constants.SETTINGS_ABOUT:
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			setActionBarTitle(R.string.settings);
			removeFragment();
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case Constants.SETTINGS_DEV_OPTION:
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			removeFragment();
			startActivity(new Intent(this, DeveloperOptionActivity.class));
			break;
		// Autostart and keep-NMEA-output have no detail screen, so they only reset the title and
		// tag to the menu and clear the detail panes.
		case Constants.SETTINGS_AUTOSTART:
			setActionBarTitle(R.string.settings);

			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			removeFragment();
			break;

		case Constants.SETTINGS_KEEP_NMEA_OUTPUT:
			setActionBarTitle(R.string.settings);

			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			removeFragment();
			break;
		case Constants.SETTINGS_RF_BAND_SELECTION:
			if (!mCurrentFragmentTag
					.equals(CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG)) {
				mCurrentFragmentTag = CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG;
				setFragment(RfBandSelectionFragment.getInstance(),
						CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.rf_band_selection);
			}
			break;

		case Constants.SETTINGS_CONSTELLATION_TRACKING:
			if (!mCurrentFragmentTag
					.equals(CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG)) {
				mCurrentFragmentTag = CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG;
				setFragment(ConstellationTrackingFragment.getInstance(),
						CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.constellation_tracking);
			}
			break;
		case Constants.SETTINGS_ANTENNA_MODEL:
			if (!(mCurrentFragmentTag
					.equals(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) && mFragmentManager.findFragmentByTag(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) instanceof ModelAntennaSettingsFragment)) {
				mCurrentFragmentTag = CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG;
				setFragment(ModelAntennaSettingsFragment.getInstance(),
						CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.external_antenna_settings);
			}
			break;
		case Constants.SETTINGS_FIRMWARE_LOADING:
			if (!(mCurrentFragmentTag
					.equals(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) && mFragmentManager.findFragmentByTag(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG) instanceof FirmwareLoadingFragment)) {
				mCurrentFragmentTag = CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG;
				setFragment(FirmwareLoadingFragment.getInstance(),
						CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.firmware_loading_settings);
			}
			break;
		case Constants.SETTINGS_SEND_COMMAND:
			if (!mCurrentFragmentTag
					.equals(CURRENT_SEND_COMMAND_FRAGMENT_TAG)) {
				mCurrentFragmentTag = CURRENT_SEND_COMMAND_FRAGMENT_TAG;
				setFragment(SendCommandSettingsFragment.getInstance(),
						CURRENT_SEND_COMMAND_FRAGMENT_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.send_commands);
			}
			break;
		case Constants.SETTINGS_PARAMETERS_NMEA_DATA:
			if (!mCurrentFragmentTag
					.equals(CURRENT_PARAMETRS_NMEA_DATA_TAG)) {
				mCurrentFragmentTag = CURRENT_PARAMETRS_NMEA_DATA_TAG;
				setFragment(ParametersNmeaDataFragment.getInstance(),
						CURRENT_PARAMETRS_NMEA_DATA_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
						isToBeAddedtoBackQueue);
				setActionBarTitle(R.string.nmea_data_recording_settings);
			}
			break;
		}
	}

	@Override
	public int setFragmentResource(String mTag) {
		return (Util.isTablet(SettingsActivity.this)
				&& mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT && CURRENT_SETTINGS_FRAGMENT_TAG
					.equals(mTag)) ? (R.id.container_settings_left) : (R.id.layout_settings);
	}

	@Override
	public void onCorrectionFragmentResume() {
		setActionBarTitle(R.string.correction_settings);
	}

	@Override
	public void onCorrectionRtxIpFragmentResume() {
		setActionBarTitle(R.string.rtx_settings);
	}

	@Override
	public void onDipFragmentResume() {
		setActionBarTitle(R.string.dip_settings);
	}

	@Override
	public void onNtripHistoryFragmentResume() {
		setActionBarTitle(R.string.ntrip_settings);
	}

	@Override
	public void onNtripConnectionSelectedFromHistory(NtripHistory connection,
			boolean isLongPressed) {
		mNtripConnection = connection;
	}

	@Override
	public void onCorrectionStatus(int status) {
		super.onCorrectionStatus(status);
		if (status == CorrectionReceiver.CONNECTED
				|| status == CorrectionReceiver.FAKE_CONNECTED) {
			if (isNewConnection) {
				mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
				if (Util.isTablet(SettingsActivity.this)
						&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					removeFragment();
					setActionBarTitle(R.string.settings);
					mSettingsFragment = (SettingsFragment) mFragmentManager
							.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
					if (mSettingsFragment != null) {
						mSettingsFragment
								.highlighSelectedFragment(mCurrentFragmentTag);
						mSettingsFragment.setCorrectionInformation();
					}
				} else {
					mSettingsFragment = SettingsFragment.getInstance();
					// Uses TRANSIT_NONE and no back stack, so the menu replaces the finished setup
					// screens without animation and Back cannot return to them.
					setFragment(mSettingsFragment, mCurrentFragmentTag,
							FragmentTransaction.TRANSIT_NONE, false);
				}
				isNewConnection = false;
				dismissDialog();
			} else {
				mSettingsFragment = (SettingsFragment) mFragmentManager
						.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				if (mSettingsFragment != null)
					mSettingsFragment.setCorrectionInformation();
			}
		}
	}

	@Override
	public void onBackPressed() {
		final boolean isShowProgress = mSpaceApplication.isConnectionInProgress();
		
		Log.i(TAG, "User pressed back - Settings(NTRIP/DIP) in progress status "+isShowProgress);
		
		if(isShowProgress){
			mIsCalled=false;
			showConfirmationDialog(R.string.alert,R.string.do_you_want_to_maintain_previous_session,R.string.ok, R.string.cancel, REQUEST_CODE_SETTINGS_EXIT,true);
		}else{
			Fragment fragment = handleBackPress();
			if(fragment!=null){
				setFragment(fragment, mCurrentFragmentTag, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
		}
	}
	
	@Override
	public void onPositiveButtonClicked(int resultEvent) {
		super.onPositiveButtonClicked(resultEvent);
		if(mIsCalled){
			 return;
		}
		/* Set Config Settings fragment according to event. */
		if(resultEvent == REQUEST_CODE_SETTINGS_EXIT &&
				(mCurrentFragmentTag.equals(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG) ||
						mCurrentFragmentTag.equals(CURRENT_DIP_HISTORY_FRAGMENT_TAG) )){
			
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			setActionBarTitle(R.string.settings);			
			if (Util.isTablet(this) && Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
					removeFragment();
					mSettingsFragment = (SettingsFragment) mFragmentManager.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				if (mSettingsFragment != null)
					mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
			} else {
				mSettingsFragment = SettingsFragment.getInstance();
				setFragment(mSettingsFragment, mCurrentFragmentTag,FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
		}
	}

	@Override
	public void onNtripListItemLongClicked(long id) {
		Log.i(TAG, "User long pressed to delete a NTRIP connection");
		mNtripHistoryId = id;
		showConfirmationDialog(R.string.alert,R.string.do_you_want_to_delete_this_connection, R.string.ok, R.string.cancel,REQUEST_CODE_DELETE_NTRIP_CONNECTION,true);
	}

	@Override
	public void onDipHistoryFragmentResume() {
		setActionBarTitle(R.string.dip_settings);
	}

	@Override
	public void onDipConnectionSelectedFromHistory(DipHistory connection,
			boolean isLongPressed) {
		mDipConnection = connection;
	}

	@Override
	public void onDipListItemLongClicked(long id) {
		Log.i(TAG, "User long pressed to delete a DIP connection");
		mDipHistoryId = id;
		showConfirmationDialog(R.string.alert,R.string.do_you_want_to_delete_this_connection, R.string.ok, R.string.cancel,REQUEST_CODE_DELETE_DIP_CONNECTION,true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CURRENT_FRAGMENT_TAG", mCurrentFragmentTag);
		if(mActionBarTitle != -1)
			outState.putInt("CURRENT_ACTIONBAR_TITLE", mActionBarTitle);
		outState.putBoolean("IS_NEW_CONNECTION_TAG", isNewConnection);
		
		if(mCurrentFragmentTag.equals(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG) || 
				mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG) || 
				mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG) ||
				mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG)){
			outState.putString("HOSTNAME", mNtripHostname);
			outState.putString("FRIENDLY_NAME",mNtripFriendlyName);
			outState.putString("PORT",mNtripPort);
			outState.putString("MOUNT_POINT", mNtripMountPointValue);
			outState.putString("USERNAME", mNtripUsername);
			outState.putString("PASSWORD", mNtripPassword);
			outState.putSerializable("TEMP_CREDENTIAL_PARAM", mCorrectionServerCredentialsParam);
			outState.putLong("NTRIP_HISTORY_ID", mNtripHistoryId);
			outState.putSerializable("NTRIP_CONNECTION", mNtripConnection);
		}
		
		if(mCurrentFragmentTag.equals(CURRENT_DIP_HISTORY_FRAGMENT_TAG) ||
				mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG)){
			outState.putString("HOSTNAME", mDipHostname);
			outState.putString("FRIENDLY_NAME",mDipFriendlyName);
			outState.putString("PORT",mDipPort);
			outState.putSerializable("TEMP_CREDENTIAL_PARAM", mCorrectionServerCredentialsParam);
			outState.putLong("DIP_HISTORY_ID", mDipHistoryId);
			outState.putSerializable("DIP_CONNECTION", mDipConnection);
		}
	}
	
	/**
	 * To remove all fragments based on tags
	 * */
	private void removeFragment() {
		if (Util.isTablet(SettingsActivity.this)
				&& mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			removeFragmentFromView(CURRENT_ANT_HEIGHT_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_SEND_COMMAND_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_RECEIVER_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_CORRECTION_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_NTRIP_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_DIP_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_DIP_HISTORY_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_SETTINGS_HELP_TAG);
			removeFragmentFromView(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG);
			removeFragmentFromView(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG);
			removeFragmentFromView(CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG);
		}
	}

	@Override
	public void onNextClickHeightSettingsFragment(boolean isOk) {
		if (isOk) {
			saveAntennaHeight();
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			setActionBarTitle(R.string.settings);
			if (Util.isTablet(SettingsActivity.this)
					&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
				removeFragment();
				mSettingsFragment = (SettingsFragment) mFragmentManager
						.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
				mSettingsFragment.setAntenaHeight();
			} else {
				mSettingsFragment = SettingsFragment.getInstance();
				setActionBarTitle(R.string.settings);
				setFragment(mSettingsFragment, mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
		} else {
			showAlert(R.string.antenna_height_range);
		}
	}

	/**
	 * Same return to the menu as the height callback, but without saving the height; a false isOk
	 * shows the same range alert.
	 */
	public void onNextClickConfigSettingsFragment(boolean isOk) {
		if (isOk) {
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			setActionBarTitle(R.string.settings);
			if (Util.isTablet(SettingsActivity.this)
					&& Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
				removeFragment();
				mSettingsFragment = (SettingsFragment) mFragmentManager
						.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
				mSettingsFragment.highlighSelectedFragment(mCurrentFragmentTag);
				mSettingsFragment.setAntenaHeight();
			} else {
				mSettingsFragment = SettingsFragment.getInstance();
				setActionBarTitle(R.string.settings);
				setFragment(mSettingsFragment, mCurrentFragmentTag,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
		} else {
			showAlert(R.string.antenna_height_range);
		}
	}

	@Override
	public void onNextClickCorrectionServerFragment() {
		setFragmentToConfig();
	}

	@Override
	public void onAddNewClickNtripHistoryFragment() {
		mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		setActionBarTitle(R.string.ntrip_settings);
		setFragment(NtripSettingsFragment.getInstance("", "", ""),
				CURRENT_NTRIP_FRAGMENT_TAG,
				FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
	}

	@Override
	public void onEditClickNtripHistoryFragment() {
		mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		setActionBarTitle(R.string.ntrip_settings);
		String hostname = "", friendlyName = "", port = "", mountPoint = "", username = "", password = "";
		Long id = 0L;
		if (mNtripConnection != null) {
			friendlyName = mNtripConnection.getFriendlyname();
			hostname = mNtripConnection.getHostname();
			mountPoint = mNtripConnection.getMountpoint();
			password = mNtripConnection.getPassword();
			port = mNtripConnection.getPort();
			username = mNtripConnection.getUsername();
			id = mNtripConnection.getId();
		}
		setFragment(NtripEditSettingsFragment.getInstance(friendlyName,hostname, port, mountPoint, username, password,id),
						CURRENT_NTRIP_FRAGMENT_TAG,FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
	}

	@Override
	public void onAddButtonClickDipHistoryFragment() {
		mCurrentFragmentTag = CURRENT_DIP_FRAGMENT_TAG;
		setActionBarTitle(R.string.dip_settings);
		setFragment(DipSettingsFragment.getInstance(), CURRENT_DIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
	}
	
	/**
	 * Set initial fragment to first fragment.
	 * */
	private void setFragmentToView() {
		if (mCurrentFragmentTag.equals(CURRENT_SETTINGS_FRAGMENT_TAG)) {
			mSettingsFragment = (SettingsFragment) mFragmentManager.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);
			removeFragmentFromView(CURRENT_SETTINGS_FRAGMENT_TAG);	
			mSettingsFragment = SettingsFragment.getInstance();
			setFragment(mSettingsFragment, mCurrentFragmentTag,FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
		} else {// for restoring the tag in the case of tablet
			if (Util.isTablet(this) && Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation) {
				mSettingsFragment = SettingsFragment.getInstance();
				setFragment(mSettingsFragment, CURRENT_SETTINGS_FRAGMENT_TAG,FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			}
		}
	}
	
	/**
	 * Returns the fragment to show on back press, or null if none.
	 * */
	private Fragment handleBackPress(){
		// For mount point entry or source table, the back-stack entry just below the top is
		// inspected (index count - 2; with 3 entries that is index 1), and its name is used as a
		// tag. A source table below gets the default back handling. An NTRIP form below is rebuilt
		// from the current fields so edits survive. The other screens go up one level, reusing the
		// fragment under the parent tag when it has the right class.
		Fragment fragment = null;
		if (mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG)
				|| mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) {
			String tag = "";
			int backStackCount = mFragmentManager.getBackStackEntryCount();
			BackStackEntry stackEntry = mFragmentManager.getBackStackEntryAt(backStackCount - 2);
			tag = stackEntry.getName();
			Fragment previousFragment = mFragmentManager.findFragmentByTag(tag);
			if (previousFragment != null) {
				if (previousFragment instanceof SourceTableFragment) {
					mCurrentFragmentTag = CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG;
					super.onBackPressed();
				}
				if (previousFragment instanceof NtripEditSettingsFragment){
					mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
					fragment = NtripEditSettingsFragment.getInstance(mNtripFriendlyName, mNtripHostname, mNtripPort, mNtripMountPointValue, mNtripUsername, mNtripPassword, mNtripHistoryId);
				}
				if (previousFragment instanceof NtripSettingsFragment){
					mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
					fragment = NtripSettingsFragment.getInstance(mNtripFriendlyName, mNtripHostname, mNtripPort);
				}
			}
		} else if (mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG)) {
			mCurrentFragmentTag = CURRENT_NTRIP_HISTORY_FRAGMENT_TAG;
			setActionBarTitle(R.string.ntrip_settings);	
			fragment = mFragmentManager.findFragmentByTag(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG);	
			if(fragment == null){
				fragment = NtripHistoryFragment.getInstance();	
			}else{
				if(!(fragment instanceof NtripHistoryFragment)){
					fragment = NtripHistoryFragment.getInstance();	
				}
			}
		}else if(mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG)){
			setActionBarTitle(R.string.dip_settings);
			mCurrentFragmentTag = CURRENT_DIP_HISTORY_FRAGMENT_TAG;
			fragment = mFragmentManager.findFragmentByTag(CURRENT_DIP_HISTORY_FRAGMENT_TAG);
			if(fragment == null){
				fragment = DipHistoryFragment.getInstance();
			}else{
				if(!(fragment instanceof DipHistoryFragment)){
					fragment = DipHistoryFragment.getInstance();
				}
			}
		} else if (mCurrentFragmentTag
				.equals(CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG)) {
			setActionBarTitle(R.string.correction_settings);
			mCurrentFragmentTag = CURRENT_CORRECTION_FRAGMENT_TAG;
			fragment = mFragmentManager.findFragmentByTag(CURRENT_CORRECTION_FRAGMENT_TAG);	
			if(fragment == null){
				fragment = CorrectionServerFragment.getInstance();
			}else{
				if(!(fragment instanceof CorrectionServerFragment)){
					fragment = CorrectionServerFragment.getInstance();
				}
			}
		} else if (Util.isTablet(this)
				&& mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else if (mCurrentFragmentTag.equals(CURRENT_SETTINGS_FRAGMENT_TAG)) {
			finish();
		} else {
			mCurrentFragmentTag = CURRENT_SETTINGS_FRAGMENT_TAG;
			setActionBarTitle(R.string.settings);
			fragment = mFragmentManager.findFragmentByTag(CURRENT_SETTINGS_FRAGMENT_TAG);	
			if(fragment == null){
				fragment = SettingsFragment.getInstance();
			}else{
				if(fragment instanceof SettingsFragment){
					fragment = SettingsFragment.getInstance();
				}
			}
		}
		return fragment;
	}
	
	@Override
	public void onEnterMountPointSelection(String hostname, String friendlyname, String port) {
		Log.i(TAG, "On User Manually Entering Mount Point");
		mNtripHostname = hostname;
		mNtripFriendlyName = friendlyname;
		mNtripPort = port;
		mNtripHistoryId = -1;

		if (!Util.isNetworkAvailable(this)) {
			showAlert(R.string.please_check_your_internet_connectivity);
		} else {
			if (isSameNtripFriendlyName()) {
				showAlert(R.string.friendly_name_already_exists_please_enter_a_different_friendly_name);
			} else {
				mCurrentFragmentTag = CURRENT_STATE_MOUNTPOINT_ENTRY_TAG;
				setFragment(MountPointEntryFragment.newInstance("", true), CURRENT_STATE_MOUNTPOINT_ENTRY_TAG,
						FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
		}
		
	}
	@Override
	public void onNextButtonClickDipHistoryFragment() {
		// The status is reset to -1 before anything else, so a result from an earlier attempt is
		// not taken for this one. Then the network and receiver are checked, isNewConnection is
		// set, the progress dialog is shown, and the DIP credentials are saved before the DIP
		// settings are read and passed to the service.
		mSpaceApplication.setCorrectionStatus(-1);
		if(Util.isNetworkAvailable(getApplicationContext())){
			if(!mSpaceApplication.isConnected()){
				showAlert(R.string.receiver_is_disconnected);
				return;
			}
			isNewConnection = true;
			mProgressDialog = new ProgressDialogFragment();
			mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);
			saveDipCredentialsParamFetchedFromDb();
			startCorrectionService(PreferenceStore.getDipSettings(getApplicationContext()));
			// Sends the broadcast action string shown right after starting the service.
			sendBroadcast("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
		}
		else 
			showAlert(R.string.please_check_your_internet_connectivity);
		
	}
	
	@Override
	public void onNextClickNtripHistoryFragment() {
		// Same sequence as the DIP next button, but with the NTRIP credentials and NTRIP settings.
		mSpaceApplication.setCorrectionStatus(-1);
		if(Util.isNetworkAvailable(getApplicationContext())){
			if(!mSpaceApplication.isConnected()){
				showAlert(R.string.receiver_is_disconnected);
				return;
			}
			isNewConnection = true;
			mProgressDialog = new ProgressDialogFragment();
			mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);
			saveNtripCredentialsParamFetchedFromDb();
			startCorrectionService(PreferenceStore.getNtripSettings(getApplicationContext()));
			sendBroadcast("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
		}
		else 
			showAlert(R.string.please_check_your_internet_connectivity);
		
	}
	
	@Override
	public void onNextClickSelectMountPointRtxIp() {
		setFragmentToConfigRtxIp();
	}
}
