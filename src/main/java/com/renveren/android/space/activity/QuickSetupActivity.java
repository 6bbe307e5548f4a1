/*
 * Runs a first-run setup wizard that takes the user from picking a receiver, through choosing a
 * correction source, to setting up and connecting that source, then hands off to
 * ApplySettingsActivity. Each step is a fragment swapped into the single container that
 * setFragmentResource returns for every tag. mCurrentFragmentTag records which step is showing,
 * and back navigation, state saving and network error handling all branch on it. Fragments report
 * user actions through the overridden callbacks, which update the shared title and description
 * text, toggle the Next button and bottom bar, and pick the next fragment. Setup ends when the
 * user skips it, when an SBAS or L-band source is chosen, or when a correction status reports a
 * connection.
 */
package com.renveren.android.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.entity.DipHistory;
import com.renveren.android.space.entity.NtripHistory;
import com.renveren.android.space.fragments.CorrectionServerFragment;
import com.renveren.android.space.fragments.CorrectionServerFragmentRtxIp;
import com.renveren.android.space.fragments.DipSettingsFragment;
import com.renveren.android.space.fragments.MountPointEntryFragment;
import com.renveren.android.space.fragments.NtripSettingsFragment;
import com.renveren.android.space.fragments.ReceiverSelectionFragment;
import com.renveren.android.space.fragments.SourceTableFragment;
import com.renveren.android.space.fragments.dialogs.ProgressDialogFragment;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.receiver.CorrectionReceiver;
import com.renveren.mobilemapper300.GpsService;
import com.renveren.mobilemapper300.LogWriter;

/**
 * The NTRIP, DIP and RTX fields and the helpers used below (mNtripHostname, setFragment,
 * showAlert, the tag constants) are inherited from SettingsBaseActivity. This class only decides
 * which step comes next and how the wizard chrome reacts.
 */
public class QuickSetupActivity extends SettingsBaseActivity {

	private static final String TAG = "QuickSetupActivity";
	/**
	 * Wizard chrome shared by all steps: the title and description lines, the Skip and Next
	 * buttons, and the bar that holds them. initView binds them once.
	 */
	protected TextView txtView_title = null;
	protected TextView txtView_desc = null;
	protected ImageButton btnSkip = null;
	protected ImageButton btnNext = null;
	protected RelativeLayout rlBottomBar = null;
	/**
	 * Pending network error code, where -1 means none. onNetworkError sets it when it cannot show
	 * the error now, and onResume clears it after replaying it.
	 */
	private int iErrorStatus = -1;

	/**
	 * True only between onResume and onPause, so network error dialogs are not shown while the
	 * activity is in the background.
	 */
	private boolean isAlive = false;
	/**
	 * Tag of the step on screen. It is null only until onCreate assigns it, and every method that
	 * calls equals on it relies on it being set.
	 */
	private String mCurrentFragmentTag = null;
	/**
	 * Last description and title resource ids, where -1 means never set. In that case
	 * onSaveInstanceState leaves them out of the bundle.
	 */
	private int mMsgResID = -1;
	private int mTitleResId =-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_setup_fragment);
		Log.i(TAG, "onCreate called");
		addActionbar(getString(R.string.quick_setup));
		// mFragmentManager must be set before initView runs and before the fragment lookups below.
		mFragmentManager = getSupportFragmentManager();
		initView();
		
		// The step tag is recovered here rather than in onRestoreInstanceState because that
		// callback runs later and already branches on mCurrentFragmentTag.
		if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_FRAGMENT_TAG"))
			mCurrentFragmentTag = savedInstanceState.getString("CURRENT_FRAGMENT_TAG");
		// No saved step means a fresh start, so the wizard opens at receiver selection. Otherwise
		// the framework restores the fragments and only the reference to the receiver fragment is
		// recovered.
		if (mCurrentFragmentTag == null) {
			mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
			mReceiverSelectionFragment = ReceiverSelectionFragment.getInstance();
			setFragment(mReceiverSelectionFragment, CURRENT_RECEIVER_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			setTitleMsg(R.string.receiver_settings);
		} else if (mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG) != null &&
				mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG) instanceof ReceiverSelectionFragment) {
			mReceiverSelectionFragment = ((ReceiverSelectionFragment)mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG));
		}
		// This runs for both fresh and restored starts on the receiver step. Next stays disabled
		// until onConnected or onConnectionDone enables it.
		if (mCurrentFragmentTag.equals(CURRENT_RECEIVER_FRAGMENT_TAG)) {
			btnNext.setEnabled(false);
			rlBottomBar.setVisibility(View.VISIBLE);
			setTitleMsg(R.string.receiver_settings);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume called");
		// isAlive is set before the replay below because onNetworkError checks it and would
		// otherwise store the error again.
		isAlive = true;
		
		// Replay a network error that arrived while the activity was not in the foreground
		if (iErrorStatus != -1) {
			onNetworkError(iErrorStatus);
			iErrorStatus  = -1;
		}
		// If a correction status arrived while the activity was paused, the progress dialog is
		// still up. Re-delivering the application's last status lets onCorrectionStatus finish the
		// flow; -1 means no status yet.
		if (isProgressShowing()) {
			int iStatus= mSpaceApplication.getCorrectionStatus();
			if (iStatus  != -1) {
				onCorrectionStatus(iStatus);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// From here until the next onResume, onNetworkError only stores the error code.
		isAlive = false;
	}

	/**
	 * Binds the chrome views, routes Next to onNextClick and routes Skip to skipQuickSetup. It
	 * must run after setContentView because it looks the views up in that layout.
	 */
	public void initView() {
		rlBottomBar = (RelativeLayout) findViewById(R.id.bottomlevel);
		txtView_title = (TextView) findViewById(R.id.txtView_title);
		txtView_desc = (TextView) findViewById(R.id.txtView_desc);
		btnSkip = (ImageButton) findViewById(R.id.btn_skip);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNextClick();
			}

		});
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipQuickSetup();
			}

		});
	}

	/**
	 * When the receiver fragment exists and mShouldStartNewBTDiscovery is true, this starts
	 * discovery and shows the scanning text. Otherwise it skips discovery once and sets the flag,
	 * so the next attach scans.
	 */
	@Override
	public void onBluetoothFragmentAttached() {
		if (mReceiverSelectionFragment != null) {
			if (mShouldStartNewBTDiscovery) {
			    mReceiverSelectionFragment.startDiscoveryProcess();
				if (txtView_desc != null)
					txtView_desc.setText(R.string.scanning_for_receivers_nearby);
				if(txtView_title!=null)
					txtView_title.setText(R.string.receiver_settings);
			}
			else {
				mShouldStartNewBTDiscovery =true;
			}
		}
		
		super.onBluetoothFragmentAttached();
	}
	
	/**
	 * Shows the title and records its id so the title survives a configuration change through
	 * onSaveInstanceState.
	 */
	private void setTitleMsg(int id) {
		mTitleResId = id;
		if(txtView_title!=null)
			txtView_title.setText(getString(id));
	}
	
	/**
	 * Persists the chosen correction type and enables Next for any of the six listed types. Any
	 * other value is still stored but leaves Next as it was.
	 */
	@Override
	public void getSelectedCorrectionType(int  iSelectedCorrectionType){
		mSelectedCorrectionType  = iSelectedCorrectionType;
		PreferenceStore.storeSelectedCorrectionType(QuickSetupActivity.this,mSelectedCorrectionType);
		Log.i(TAG, "Selected Correction Type"+ mSelectedCorrectionType);

		// Automatically enable next button if any option selected
		if(mSelectedCorrectionType == Constants.SELECTED_NTRIP
				|| mSelectedCorrectionType == Constants.SELECTED_DIP
				|| mSelectedCorrectionType == Constants.SELECTED_RTX_IP){
			btnNext.setEnabled(true);
		}else if(mSelectedCorrectionType == Constants.SELECTED_SBAS
				|| mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND
				|| mSelectedCorrectionType == Constants.SELECTED_TRS_LBAND){
			btnNext.setEnabled(true);
		}
	}
	
	/**
	 * Persists the chosen RTX IP mount point and always enables Next, so
	 * onNextClickSelectMountPointRtxIp can be reached.
	 */
	@Override
	public void getSelectedCorrectionTypeRtxIp(int iSelectedCorrectionTypeRtxIp) {
		mSelectedCorrectionTypeRtxIp= iSelectedCorrectionTypeRtxIp;
		PreferenceStore.storeSelectedMountPointRtxIp(QuickSetupActivity.this,mSelectedCorrectionTypeRtxIp);
		Log.i(TAG, "Selected Correction Type"+ mSelectedCorrectionType);
		btnNext.setEnabled(true);
	}
	
	/**
	 * Records the skipped status before leaving so the launcher can read it, then finishes so Back
	 * does not return to the wizard.
	 */
	private void skipQuickSetup() {
		PreferenceStore.storeQuickSetupStatus(this, Constants.QUICK_SETUP_SKIPPED);
		startActivity(new Intent(this,LauncherActivity.class));
		finish();
	}
	
	@Override
	public void onMountPointSelection() {
		Log.i(TAG, "Mount Point Selected");
		
	}
	
	/**
	 * The tag is switched before the base handling, so anything that handling triggers already
	 * sees the mount point entry step. Next stays off until the entry is saved.
	 */
	@Override
	public void onMountPointSelected(String mountPointValue,String streamStrRecord) {
		mCurrentFragmentTag = CURRENT_STATE_MOUNTPOINT_ENTRY_TAG;
		super.onMountPointSelected(mountPointValue,streamStrRecord);
		btnNext.setEnabled(false);
	}
	
	@Override
	public void onNtripFragmentResume() {
		super.onNtripFragmentResume();
		updateMessage(0);
	}
	
	/**
	 * Stops a running GpsService before the scan and disables Next until a new connection is made.
	 */
	@Override
	public void onBluetoothScanStarted() {
		if(Util.isServiceRunning(GpsService.class,QuickSetupActivity.this))
			mSpaceApplication.stopGps();
		btnNext.setEnabled(false);
		
	}
	
	/**
	 * A resource id of 0 clears the description; any other value must be a valid string id. The
	 * id, including 0, is kept for state saving.
	 */
	@Override
	public void updateMessage(int iMsgResId) {
		mMsgResID = iMsgResId;
		if(iMsgResId == 0){
			txtView_desc.setText("");
		}else
		txtView_desc.setText(getString(iMsgResId));
	}
	
	/**
	 * Returns the description currently shown, whether it was set by updateMessage or by a direct
	 * setText.
	 */
	public String  getMessage(){
		return txtView_desc.getText().toString();
	}

	@Override
	public void onDipListItemLongClicked(long id) {
		
	}
	
	/**
	 * The host, name and port are stored before any check, so they are kept even when the method
	 * returns early for lack of network.
	 */
	@Override
	public void onEnterMountPointSelection(String hostName, String name,String port) {
		Log.i(TAG, "On User Manually Entering Mount Point");
		
		mNtripHostname=hostName;
		mNtripFriendlyName = name;
		mNtripPort=port;
		// Without network the method returns before touching Next, so the button keeps its
		// previous state.
		if (!Util.isNetworkAvailable(this)) {
			showAlert(R.string.please_check_your_internet_connectivity);
			return;
		}
		// The duplicate-name check runs after the fields are assigned. When the name is taken, the
		// user stays on the current screen with Next disabled.
		if (isSameNtripFriendlyName())
			showAlert(R.string.friendly_name_already_exists_please_enter_a_different_friendly_name);
		else {
			mCurrentFragmentTag = CURRENT_STATE_MOUNTPOINT_ENTRY_TAG;
			setFragment(MountPointEntryFragment.newInstance("",true), CURRENT_STATE_MOUNTPOINT_ENTRY_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
		btnNext.setEnabled(false);
	}

	@Override
	public void onDisconnect() {
		super.onDisconnect();
		btnNext.setEnabled(false);
	}
	
	@Override
	public void onStartDownloadSourceTable() {
		updateMessage(R.string.downloading_source_table);
	}

	@Override
	public void onFinishDownloadSourceTable() {
		updateMessage(R.string.please_select_mountpoint);
	}
	
	/**
	 * This may be called while another step is visible. In that case only the latest code is kept,
	 * overwriting any earlier pending one.
	 */
	@Override
	public void onNetworkError(int iStatus) {
		// Errors are only shown while the source table is on screen; otherwise they are kept for onResume
		if (!isAlive || !mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) {
			iErrorStatus = iStatus;
			return;
		}
		// Each known error queues a reset of the description and Next through resetMsgOnUiThread
		// before its dialog. Unknown codes show nothing but still fall through to the navigation
		// below.
		switch (iStatus) {
		case Constants.ERROR_NETWORK_CONNECTION_REFUSED:
			Log.i(TAG, "onNetworkError: ERROR_NETWORK_CONNECTION_REFUSED");
			resetMsgOnUiThread();
			showAlertDialog(R.string.error_internet_connectivity_host_refused, R.string.alert);
			iErrorStatus = iStatus;
			break;

		case Constants.ERROR_NETWORK_UNKNOWN_HOST:
			Log.i(TAG, "onNetworkError: ERROR_NETWORK_UNKNOWN_HOST");
			resetMsgOnUiThread();
			// An unknown host with no network at all is reported as a connectivity problem
			// instead.
			if (Util.isNetworkAvailable(this))
				showAlertDialog(R.string.error_internet_connectivity_unknown_host, R.string.alert);
			else 
				showAlertDialog(R.string.please_check_your_internet_connectivity, R.string.alert);
			break;
			
		case Constants.ERROR_NETWORK_UNKNOWN:
			Log.i(TAG, "onNetworkError: ERROR_NETWORK_UNKNOWN");
			resetMsgOnUiThread();
			showAlertDialog(R.string.error_occured_while_connecting_with_the_server, R.string.alert);
			break;

		default:
			break;
		}
		// After the dialog, the wizard leaves the source table and re-shows NTRIP settings with
		// the current host, name and port, but only if that step was shown earlier.
		if (mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG) != null) {
			mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
			setFragment(NtripSettingsFragment.getInstance(mNtripFriendlyName,mNtripHostname, mNtripPort), CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
	}
	
	/**
	 * The reset is posted to the UI thread, so it may run after the caller returns. Next is
	 * enabled only when a mount point value is set; for example, an empty string keeps it
	 * disabled.
	 */
	private void resetMsgOnUiThread() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateMessage(0);
				if (TextUtils.isEmpty(mNtripMountPointValue))
					btnNext.setEnabled(false);
				else
					btnNext.setEnabled(true);
			}
		});
	}
	
	@Override
	public void onCorrectionFragmentResume() {
		updateMessage(R.string.select_a_provider);
	}
	
	@Override
	public void onCorrectionRtxIpFragmentResume() {
		updateMessage(0);
	}
	
	/**
	 * After the base class handles the entered credentials, Next is enabled and the bottom bar is
	 * hidden for the rest of the NTRIP flow.
	 */
	@Override
	public void onMountPointEntrySave(String name, String hostname, String port,boolean isSaveClick) {
		Log.i(TAG,"User pressed connect after filling all credentials "+name);
		super.onMountPointEntrySave(name, hostname, port, isSaveClick);

		btnNext.setEnabled(true);
		rlBottomBar.setVisibility(View.GONE);
	}
	
	/**
	 * Follows the same order as onEnterMountPointSelection: fields first, then the network and
	 * duplicate-name checks, then the source table step with the current username and password.
	 */
	@Override
	public void onSourceTableSelection(String hostname,String friendlyName, String port) {
		Log.i(TAG, "Get Source Table Selected");

		mNtripHostname = hostname;
		mNtripFriendlyName = friendlyName;
		mNtripPort = port;
		if (!Util.isNetworkAvailable(this)) {
			showAlert(R.string.please_check_your_internet_connectivity);
			return;
		}
		if (isSameNtripFriendlyName())
			showAlert(R.string.friendly_name_already_exists_please_enter_a_different_friendly_name);
		else {
			mCurrentFragmentTag = CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG;
			setFragment(SourceTableFragment.getInstance(mNtripHostname, mNtripPort, mNtripUsername, mNtripPassword), CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
		btnNext.setEnabled(false);
	}
	@Override
	public void onSourceTableSelection(String username, String hostname, String password, String port, String mountPoint, String friendlyName, long id) {
		Log.i(TAG, "Error onSourceTableSelection");
	}
	
	/**
	 * Returns to NTRIP settings only if that fragment is still in the manager, though the tag is
	 * set to the NTRIP step either way. Without a chosen mount point, the pending stream record is
	 * cleared.
	 */
	@Override
	public void onMountPointEntryCancel() {
		Log.i(TAG, "User pressed cancel while mount point entry");
		mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		Fragment fragment = mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG);
		mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		if (fragment != null && fragment instanceof NtripSettingsFragment) {
			setFragment(NtripSettingsFragment.getInstance(mNtripFriendlyName,mNtripHostname, mNtripPort), CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
		if(TextUtils.isEmpty(mNtripMountPointValue))
		mNtripStrRecord="";
	}
	
	@Override
	public void updateTitleMessage(int iId) {
		updateMessage(iId);
	}
	
	
	/**
	 * Works like onMountPointEntryCancel, but also re-enables Next when a mount point was chosen
	 * before the source table was opened.
	 */
	@Override
	public void onSourceTableCancel() {
		Fragment fragment = mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG);
		mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
		if (fragment != null && fragment instanceof NtripSettingsFragment) {
			setFragment(NtripSettingsFragment.getInstance(mNtripFriendlyName,mNtripHostname, mNtripPort), CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		}
		if(!TextUtils.isEmpty(mNtripMountPointValue))
		btnNext.setEnabled(true);
		else 
			mNtripStrRecord="";
	}
	
	@Override
	public void onDipHistoryFragmentResume() {
		
	}
	
	@Override
	public void onDipFragmentResume() {
		
	}
	/**
	 * The base class saves the DIP settings, then the wizard hides the bottom bar and enables
	 * Next.
	 */
	@Override
	public void onSaveDipSettings(String hostname, String port,	String friendlyName) {
		super.onSaveDipSettings(hostname, port, friendlyName);
		btnNext.setEnabled(true);
		rlBottomBar.setVisibility(View.GONE);
	}

	@Override
	public void onDipConnectionSelectedFromHistory(DipHistory history, boolean isNewConnection) {
		
	}
	
	@Override
	public void onNtripConnectionSelectedFromHistory(NtripHistory history, boolean isNewConnection) {
		
	}
	
	@Override
	public void onNtripHistoryFragmentResume() {
		
	}
	
	@Override
	public void onAddButtonClickDipHistoryFragment() {
		
	}
	
	@Override
	public void onNextButtonClickDipHistoryFragment() {
		
	}
	
	@Override
	public void onNtripListItemLongClicked(long id) {
		
	}
	
	@Override
	public void onNextClickNtripHistoryFragment() {
		
	}
	
	@Override
	public void onAddNewClickNtripHistoryFragment() {
		
	}
	
	@Override
	public void onEditClickNtripHistoryFragment() {
	}
	
	/**
	 * The NTRIP and DIP blocks reuse the keys HOSTNAME, PORT and FRIENDLY_NAME. This works because
	 * the step tag matches at most one block, and onRestoreInstanceState picks the block by the
	 * same tag.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CURRENT_FRAGMENT_TAG", mCurrentFragmentTag);
		if(mMsgResID !=-1)
			outState.putInt("CURRENT_MESSAGE", mMsgResID);
		if(mTitleResId!=-1)
			outState.putInt("TITLE_MESSAGE", mTitleResId);
		// NTRIP values, including username, password and the credentials object, are saved on any
		// of the three NTRIP steps.
		if (mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG)|| mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG) 
				|| mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) {
			outState.putString("HOSTNAME", mNtripHostname);
			outState.putString("PORT", mNtripPort);
			outState.putString("FRIENDLY_NAME", mNtripFriendlyName);
			outState.putString("MOUNT_POINT", mNtripMountPointValue);
			outState.putString("USERNAME", mNtripUsername);
			outState.putString("PASSWORD", mNtripPassword);
			outState.putSerializable("TEMP_CREDENTIAL_PARAM", mCorrectionServerCredentialsParam);
		}
		if (mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG)) {
			outState.putString("HOSTNAME", mDipHostname);
			outState.putString("FRIENDLY_NAME", mDipFriendlyName);
			outState.putString("PORT", mDipPort);
			outState.putSerializable("TEMP_CREDENTIAL_PARAM", mCorrectionServerCredentialsParam);
		}
	}
	
	/**
	 * This runs after onCreate, which has already restored mCurrentFragmentTag from the same
	 * bundle, so the tag checks here see the saved step.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The description and title are re-applied only if they had been set before saving.
		if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_MESSAGE")) {
			int id = savedInstanceState.getInt("CURRENT_MESSAGE");
			updateMessage(id);
		}	
		if (savedInstanceState != null && savedInstanceState.containsKey("TITLE_MESSAGE")) {
			int id = savedInstanceState.getInt("TITLE_MESSAGE");
			setTitleMsg(id);
		}
		if ((mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG) || mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG) 
				|| mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG)) && savedInstanceState != null) {
			mNtripHostname = savedInstanceState.getString("HOSTNAME");
			mNtripPort = savedInstanceState.getString("PORT");
			mNtripFriendlyName = savedInstanceState.getString("FRIENDLY_NAME");
			mNtripMountPointValue = savedInstanceState.getString("MOUNT_POINT");
			mNtripPassword = savedInstanceState.getString("PASSWORD");
			mNtripUsername = savedInstanceState.getString("USERNAME");
			mCorrectionServerCredentialsParam = (CorrectionServerCredentialsParam) savedInstanceState.getSerializable("TEMP_CREDENTIAL_PARAM");
		}

		if (mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG) && savedInstanceState != null) {
			mDipFriendlyName = savedInstanceState.getString("FRIENDLY_NAME");
			mDipPort = savedInstanceState.getString("PORT");
			mDipHostname = savedInstanceState.getString("HOSTNAME");
			mCorrectionServerCredentialsParam = (CorrectionServerCredentialsParam) savedInstanceState.getSerializable("TEMP_CREDENTIAL_PARAM");
		}
	}

	/**
	 * Either connected status marks setup completed and hands off to ApplySettingsActivity. The
	 * base class still receives every status, including these.
	 */
	@Override
	public void onCorrectionStatus(int iStatus) {
		if(iStatus== CorrectionReceiver.CONNECTED ||iStatus==CorrectionReceiver.FAKE_CONNECTED){
			PreferenceStore.storeQuickSetupStatus(this, Constants.QUICK_SETUP_COMPLETED);
			rlBottomBar.setVisibility(View.VISIBLE);
			startActivity(new Intent(this, ApplySettingsActivity.class));
			finish();
		}
		super.onCorrectionStatus(iStatus);
	}
	/**
	 * The base class handles the click first. The branch below acts only on the exit confirmation
	 * that onBackPressed raises from the receiver step.
	 */
	@Override
	public void onPositiveButtonClicked(int operationType) {
		super.onPositiveButtonClicked(operationType);
		// 10: exit confirmation shown from the receiver selection screen
		if (operationType == Constants.REQUEST_CODE_APP_EXIT) {
			Log.i(TAG, "pressed ok to Exit the app from quick setup");
			SpaceApplication.INSTANCE.stopGps();
			LogWriter.getInstance().writeLog("QuickSetupActivity", "Close");
			LogWriter.getInstance().close();
			// Clearing the preferences also erases the EULA acceptance, so it is stored again
			// right after; swapping these two lines would lose it.
			Util.clearPrefference(this, getString(R.string.app_name));
			PreferenceStore.storeEulaAccepted(this,true);
			finish();
		}
	}
	
	/**
	 * SBAS and L-band choices finish setup here without any server settings. NTRIP, DIP and RTX IP
	 * open their own settings steps instead.
	 */
	@Override
	public void onNextClickCorrectionServerFragment() {
		if (mSelectedCorrectionType == Constants.SELECTED_NTRIP) {
			mCurrentFragmentTag =CURRENT_NTRIP_FRAGMENT_TAG;
			rlBottomBar.setVisibility(View.GONE);
			setFragment(NtripSettingsFragment.getInstance("","",""), CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			setTitleMsg(R.string.ntrip_settings);
			btnNext.setEnabled(false);
			
		} else if (mSelectedCorrectionType == Constants.SELECTED_SBAS) {
			// Receiver commands are issued one at a time with sleep(100) between them: SBAS on,
			// then L-band off.
			mSpaceApplication.enableSbas();
			sleep(100);
			mSpaceApplication.disableLBand();
			PreferenceStore.storeQuickSetupStatus(this, Constants.QUICK_SETUP_COMPLETED);
			PreferenceStore.storeLastSelectedCorrectionType(this, Constants.SELECTED_SBAS);
			// No server parameters apply to this choice, so the last successful connection
			// parameter is reset to null.
			PreferenceStore.storeLastSuccessfulConnectionParam(this,null);
			rlBottomBar.setVisibility(View.GONE);
			startActivity(new Intent(this, ApplySettingsActivity.class));
			finish();
		} else if (mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND || mSelectedCorrectionType == Constants.SELECTED_TRS_LBAND) { 
			// L-band is enabled first, then the RTX or TRS PPP service and provider are selected,
			// and finally SBAS is turned off.
			mSpaceApplication.enableLBand();
			sleep(100);
			if (mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND) {
				mSpaceApplication.selectRtxPppService();
				sleep(100);
				mSpaceApplication.useRtxProvider(true);
				sleep(100);
			} else {
				mSpaceApplication.selectTrsPppService();
				sleep(100);
				mSpaceApplication.useTrsProvider(true);
				sleep(100);
			}
			mSpaceApplication.disableSbas();
			PreferenceStore.storeQuickSetupStatus(this, Constants.QUICK_SETUP_COMPLETED);
			PreferenceStore.storeLastSelectedCorrectionType(this, mSelectedCorrectionType);
			PreferenceStore.storeLastSuccessfulConnectionParam(this,null);
			if (mSelectedCorrectionType == Constants.SELECTED_RTX_LBAND)
				PreferenceStore.storeLastSelectedCorrectionType(this, Constants.SELECTED_RTX_LBAND);
			else
				PreferenceStore.storeLastSelectedCorrectionType(this, Constants.SELECTED_TRS_LBAND);
			rlBottomBar.setVisibility(View.GONE);
			startActivity(new Intent(this, ApplySettingsActivity.class));
			finish();
		} else if (mSelectedCorrectionType == Constants.SELECTED_DIP) {
			mCurrentFragmentTag= CURRENT_DIP_FRAGMENT_TAG;
			rlBottomBar.setVisibility(View.GONE);
			// DIP and RTX IP pass false as the last setFragment argument, unlike the other steps,
			// and the RTX IP branch leaves the bottom bar as it is.
			setFragment(DipSettingsFragment.getInstance(), CURRENT_DIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			setTitleMsg(R.string.dip_settings);
			updateMessage(0);
			btnNext.setEnabled(false);
		}else if(mSelectedCorrectionType == Constants.SELECTED_RTX_IP){
			mCurrentFragmentTag = CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG;
			setFragment(CorrectionServerFragmentRtxIp.getInstance(), CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
			setTitleMsg(R.string.rtx_settings);
			updateMessage(0);
			btnNext.setEnabled(false);
		}
	}
	
	/**
	 * Only a valid antenna height is saved and advances to correction selection. Otherwise the
	 * range alert is shown and the step stays.
	 */
	@Override
	public void onNextClickHeightSettingsFragment(boolean isAntennaHeightValid) {
		if (isAntennaHeightValid) {
			saveAntennaHeight();
			setTitleMsg(R.string.correction_settings);
			updateMessage(0);
			btnNext.setEnabled(false);
			mCurrentFragmentTag = CURRENT_CORRECTION_SEL_FRAGMENT_TAG;
			setFragment(CorrectionServerFragment.getInstance(), CURRENT_CORRECTION_SEL_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else {
			showAlert(R.string.antenna_height_range);
		}
	}
	/**
	 * Requires both a connected receiver and network access. The first check that fails shows its
	 * alert, and nothing is started.
	 */
	@Override
	public void onNextClickSelectMountPointRtxIp() {
		if(!mSpaceApplication.isConnected())
			showAlert(R.string.receiver_is_disconnected);
		else if(!Util.isNetworkAvailable(this)){
			showAlert(R.string.please_check_your_internet_connectivity);
		}else{
			// The choice is stored and the progress dialog is shown before the service starts.
			// onResume replays a missed correction status only while isProgressShowing holds.
			PreferenceStore.storeLastSelectedMountPointRtxIp(this,mSelectedCorrectionTypeRtxIp);
			isNewConnection = true;
	    	mProgressDialog = new ProgressDialogFragment();
			mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);
	    	saveRtxCredentialsParam(mSelectedCorrectionTypeRtxIp);
			// Reads the RTX settings back from preferences after saveRtxCredentialsParam has run.
			startCorrectionService(PreferenceStore.getRtxSettings(this));
		}
	}
	@Override
	public void onConnected() {
		btnNext.setEnabled(true);
	}
	
	/**
	 * Back is mapped by step. The receiver step asks to exit. Height, configuration file, send
	 * command and correction selection return to receiver selection. NTRIP, DIP and RTX IP return
	 * to correction selection. Other steps use the default.
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentFragmentTag.equals(CURRENT_RECEIVER_FRAGMENT_TAG)) {
			showConfirmationDialog(R.string.confirm,R.string.do_you_want_to_exit_the_app_,R.string.yes, R.string.no, Constants.REQUEST_CODE_APP_EXIT, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_ANT_HEIGHT_FRAGMENT_TAG)) {
			// Reuses the existing receiver fragment when the manager still has it, so its state is
			// kept; a new one is created only if it is gone.
			mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
			setTitleMsg(R.string.receiver_settings);
			btnNext.setEnabled(false);
			rlBottomBar.setVisibility(View.VISIBLE);
			ReceiverSelectionFragment fragment = (ReceiverSelectionFragment) mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG);
			setFragment(fragment == null ? ReceiverSelectionFragment.getInstance() : fragment, CURRENT_RECEIVER_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG)) {
			mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
			setTitleMsg(R.string.receiver_settings);
			btnNext.setEnabled(false);
			rlBottomBar.setVisibility(View.VISIBLE);
			ReceiverSelectionFragment fragment = (ReceiverSelectionFragment) mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG);
			setFragment(fragment == null ? ReceiverSelectionFragment.getInstance() : fragment, CURRENT_RECEIVER_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_SEND_COMMAND_FRAGMENT_TAG)) {
			mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
			setTitleMsg(R.string.receiver_settings);
			btnNext.setEnabled(false);
			rlBottomBar.setVisibility(View.VISIBLE);
			ReceiverSelectionFragment fragment = (ReceiverSelectionFragment) mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG);
			setFragment(fragment == null ? ReceiverSelectionFragment.getInstance() : fragment, CURRENT_RECEIVER_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG)) {
			setTitleMsg(R.string.correction_settings);
			updateMessage(0);
			btnNext.setEnabled(false);
			mCurrentFragmentTag = CURRENT_CORRECTION_SEL_FRAGMENT_TAG;
			CorrectionServerFragment fragment = (CorrectionServerFragment) mFragmentManager.findFragmentByTag(CURRENT_CORRECTION_SEL_FRAGMENT_TAG);
			setFragment((fragment == null) ? CorrectionServerFragment.getInstance() : fragment, CURRENT_CORRECTION_SEL_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_CORRECTION_SEL_FRAGMENT_TAG)) {
			mCurrentFragmentTag = CURRENT_RECEIVER_FRAGMENT_TAG;
			setTitleMsg(R.string.receiver_settings);
			btnNext.setEnabled(false);
			rlBottomBar.setVisibility(View.VISIBLE);
			ReceiverSelectionFragment fragment = (ReceiverSelectionFragment) mFragmentManager.findFragmentByTag(CURRENT_RECEIVER_FRAGMENT_TAG);
			setFragment(fragment == null ? ReceiverSelectionFragment.getInstance() : fragment, CURRENT_RECEIVER_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_NTRIP_FRAGMENT_TAG) || mCurrentFragmentTag.equals(CURRENT_DIP_FRAGMENT_TAG)) {
			setTitleMsg(R.string.correction_settings);
			updateMessage(0);
			btnNext.setEnabled(false);
			mCurrentFragmentTag = CURRENT_CORRECTION_SEL_FRAGMENT_TAG;
			CorrectionServerFragment fragment = (CorrectionServerFragment) mFragmentManager.findFragmentByTag(CURRENT_CORRECTION_SEL_FRAGMENT_TAG);
			setFragment(fragment == null ? CorrectionServerFragment.getInstance() : fragment, CURRENT_CORRECTION_SEL_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
		} else if (mCurrentFragmentTag.equals(CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG) || mCurrentFragmentTag.equals(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG)) {
			// Go back to whichever fragment sits below the current one on the back stack
			String tag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 2).getName();
			// Needs at least two back stack entries and treats the entry name as a fragment tag.
			// For example, with three entries, index 1 is the screen under the current one.
			Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			// A source table underneath is reached through the default pop, while NTRIP settings
			// are re-shown with the current values. If neither is found, nothing happens.
			if (fragment != null && fragment instanceof SourceTableFragment) {
				mCurrentFragmentTag = CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG;
				super.onBackPressed();
			}
			if (fragment != null && fragment instanceof NtripSettingsFragment) {
				mCurrentFragmentTag = CURRENT_NTRIP_FRAGMENT_TAG;
				setFragment(NtripSettingsFragment.getInstance(mNtripFriendlyName,mNtripHostname, mNtripPort), CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
			}
		}  else 
			super.onBackPressed();
	}
	
	/**
	 * Reached only from the Next button, which sits in the bottom bar; the bar is hidden here, and
	 * the correction steps do not use it.
	 */
	private void onNextClick() {
		setTitleMsg(R.string.correction_settings);
		updateMessage(0);
		btnNext.setEnabled(false);
		mCurrentFragmentTag = CURRENT_CORRECTION_SEL_FRAGMENT_TAG;
		rlBottomBar.setVisibility(View.GONE);
		setFragment(CorrectionServerFragment.getInstance(), CURRENT_CORRECTION_SEL_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
	}
	
	/**
	 * Reports a finished receiver connection and allows moving on to correction selection.
	 */
	@Override
	public void onConnectionDone() {
		txtView_desc.setText(R.string.device_connected);
		btnNext.setEnabled(true);
	}
	
	/**
	 * Starts a new discovery only if the receiver fragment is idle or was already discovering when
	 * Bluetooth came on.
	 */
	@Override
	public void bluetoothTurnedOn() {
		if (mReceiverSelectionFragment.getBluetoothState() == ReceiverSelectionFragment.BluetoothState.IDLE || mReceiverSelectionFragment.getBluetoothState() == ReceiverSelectionFragment.BluetoothState.DISCOVERY_IN_PROGRESS)
			mReceiverSelectionFragment.startNewDiscovery();
	}
	
	/**
	 * Every step uses the same container, whatever the tag.
	 */
	@Override
	public int setFragmentResource(String tag) {
		return R.id.middle_level;
	}

}
