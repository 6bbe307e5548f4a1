/*
 * Base settings screen that collects correction-server credentials and receiver choices from its
 * fragments. It then starts the matching services. Fragment callbacks copy NTRIP or DIP values
 * into the protected fields and save them to PreferenceStore as a
 * CorrectionServerCredentialsParam. The service is then stopped and restarted after a delay with
 * the values read back from the store. When the correction receiver reports a connection, the same
 * param is kept as the last successful one and a history row is written. Dialog button callbacks
 * are routed by request code. Picking a Bluetooth receiver restarts GpsService after a delay.
 * Subclasses choose the container view for each fragment tag through setFragmentResource.
 */
package com.renveren.android.space.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.renveren.android.space.fragments.BTDiscoverFragment;
import com.renveren.android.space.fragments.CorrectionServerFragment;
import com.renveren.android.space.fragments.CorrectionServerFragmentRtxIp;
import com.renveren.android.space.fragments.DipHistoryFragment;
import com.renveren.android.space.fragments.DipSettingsFragment;
import com.renveren.android.space.fragments.HeightSettingsFragment;
import com.renveren.android.space.fragments.MountPointEntryFragment;
import com.renveren.android.space.fragments.NtripEditSettingsFragment;
import com.renveren.android.space.fragments.NtripHistoryFragment;
import com.renveren.android.space.fragments.NtripSettingsFragment;
import com.renveren.android.space.fragments.ReceiverSelectionFragment;
import com.renveren.android.space.fragments.SourceTableFragment;
import com.renveren.android.space.fragments.dialogs.IAlertDialogListener;
import com.renveren.android.space.fragments.dialogs.ProgressDialogFragment;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.receiver.AntennaReceiver;
import com.renveren.android.space.receiver.CorrectionReceiver;
import com.renveren.mobilemapper300.GpsBroadcast;
import com.renveren.mobilemapper300.GpsService;
import com.renveren.mobilemapper300.LogWriter;

import java.util.List;

public abstract class SettingsBaseActivity extends ReceiverBaseActivity implements CorrectionServerFragment.ICorrectionServerFragment,
                                                                CorrectionServerFragmentRtxIp.ICorrectionServerFragmentRtxIp,
                                                                ReceiverSelectionFragment.IReceiverSelectionFragment,
                                                                NtripSettingsFragment.INtripSettingsFragment,
                                                                NtripEditSettingsFragment.INtripSettingsFragment,
                                                                GpsBroadcast, SourceTableFragment.ISourceTableFragment,
                                                                MountPointEntryFragment.IMountPointEntryFragment,
                                                                DipSettingsFragment.IDipSettingsFragment,
                                                                IAlertDialogListener,
                                                                NtripHistoryFragment.InNtripHistoryFragment,
                                                                DipHistoryFragment.InDipHistoryFragment,
                                                                HeightSettingsFragment.IHeightSettingsFragment,
                                                                BTDiscoverFragment.IBTDiscoveryListener {

    protected static final String DEVICES_FOUND = "DEVICES_FOUND";
    protected int mSelectedCorrectionType = 0;
    protected int mSelectedCorrectionTypeRtxIp = 0;
    /**
     * Dialog request codes. The values are 1 to 5 and get passed back to the button callbacks. The
     * mock-location fallback dialog uses REQUEST_MOCK_LOCATION + 5, which is 7, so it never
     * clashes with these.
     */
    protected final static int INVALID_MOUNT_POINT_REQUEST_CODE = 1;
    protected final static int REQUEST_MOCK_LOCATION = INVALID_MOUNT_POINT_REQUEST_CODE + 1;
    protected final static int REQUEST_CODE_SETTINGS_EXIT = 3;
    protected final static int REQUEST_CODE_DELETE_NTRIP_CONNECTION = REQUEST_CODE_SETTINGS_EXIT + 1;
    protected final static int REQUEST_CODE_DELETE_DIP_CONNECTION = REQUEST_CODE_DELETE_NTRIP_CONNECTION + 1;
    /**
     * Stays -1 until setActionBarTitle stores a string resource id here.
     */
    protected int mActionBarTitle = -1;
    protected int mCurrentState = 0;
    protected ReceiverSelectionFragment mReceiverSelectionFragment = null;
    /**
     * Starts true and is set to false by bluetoothOnPaused.
     */
    protected boolean mShouldStartNewBTDiscovery = true;
    /**
     * The NTRIP values here start out empty. insertOrReplaceNtripHistoryIntoDb writes nothing
     * while the friendly name, mount point, port or hostname is still empty.
     */
    protected String mNtripMountPointValue = "";
    protected String mNtripUsername = "";
    protected String mNtripPassword = "";
    protected String mNtripPort = "";
    protected String mNtripHostname = "";
    protected String mNtripFriendlyName = "";
    protected String mNtripStrRecord = "";
    /**
     * DIP values, filled by onSaveDipSettings. resetParam clears the friendly name, hostname and
     * port.
     */
    protected String mDipFriendlyName = "";
    protected String mDipHostname = "";
    protected String mDipUsername = "";
    protected String mDipPassword = "";
    protected String mDipPort = "";
    private static final String TAG = "SettingsBaseActivity";
    /**
     * setFragment, dismissDialog, isProgressShowing and the other helpers use this without a null
     * check, so it has to be set before they run.
     */
    protected FragmentManager mFragmentManager = null;
    protected NtripHistory mNtripConnection = null;
    protected DipHistory mDipConnection = null;
    protected DialogFragment mProgressDialog;
    protected SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;
    /**
     * -1 means no stored history row is selected. A real id makes insertOrReplace update that row
     * and lets the delete dialogs remove it.
     */
    protected long mNtripHistoryId = -1L;
    protected long mDipHistoryId = -1L;
    /**
     * The param prepared by the last save. On a CONNECTED status it is stored as the last
     * successful connection. The settings-exit dialog sets it to null so the restored connection
     * is not stored again.
     */
    protected CorrectionServerCredentialsParam mCorrectionServerCredentialsParam = null;
    /**
     * Set to true when a new correction attempt starts and back to false when the attempt fails.
     */
    protected boolean isNewConnection = false;

    /**
     * Fragment tags, used both to find fragments and as back-stack names.
     */
    public static String CURRENT_ANT_MODEL_FRAGMENT_TAG = "CURRENT_ANT_MODEL_FRAGMENT_TAG";
    public static String CURRENT_ANT_HEIGHT_FRAGMENT_TAG = "CURRENT_ANT_HEIGHT_FRAGMENT_TAG";
    public static String CURRENT_RECEIVER_FRAGMENT_TAG = "CURRENT_SETTINGS_RECEIVER_FRAGMENT_TAG";
    public static String CURRENT_CORRECTION_FRAGMENT_TAG = "CURRENT_SETTINGS_CORRECTION_FRAGMENT_TAG";
    public static String CURRENT_NTRIP_FRAGMENT_TAG = "CURRENT_NTRIP_FRAGMENT_TAG";
    public static String CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG = "CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG";
    public static String CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG = "CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG";
    public static String CURRENT_SETTINGS_ABOUT = "CURRENT_SETTINGS_ABOUT";
    public static String CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG = "CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG";
    public static String CURRENT_PARAMETRS_NMEA_DATA_TAG = "CURRENT_PARAMETRS_NMEA_DATA_TAG";
    public static String CURRENT_DEVELOPERS_OPTION = "CURRENT_DEVELOPERS_OPTION";
    protected static String CURRENT_SETTINGS_FRAGMENT_TAG = "CURRENT_SETTINGS_FRAGMENT_TAG";
    protected static String CURRENT_AUTOSTART_APP = "CURRENT_AUTOSTART_APP";
    protected static String CURRENT_PROGRESS_DIALOG = "CURRENT_PROGRESS_DIALOG";
    protected static String CURRENT_STATE_TAG = "CURRENT_STATE_TAG";
    private static final String BROADCAST = "Broadcast ";
    public static String CURRENT_SEND_COMMAND_FRAGMENT_TAG = "CURRENT_SEND_COMMAND_FRAGMENT_TAG";
    protected static String CURRENT_CORRECTION_SEL_FRAGMENT_TAG = "CURRENT_CORRECTION_SEL_FRAGMENT_TAG";
    protected static String CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG = "CURRENT_MOUNT_POINT_RTXIP_SEL_FRAGMENT_TAG";
    public  static String CURRENT_STATE_MOUNTPOINT_ENTRY_TAG = "CURRENT_STATE_MOUNTPOINT_ENTRY_TAG";
    public static String CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG = "CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG";
    public static String CURRENT_NTRIP_HISTORY_FRAGMENT_TAG = "CURRENT_NTRIP_HISTORY_FRAGMENT_TAG";
    public static String CURRENT_DIP_FRAGMENT_TAG = "CURRENT_DIP_FRAGMENT_TAG";
    public static String CURRENT_DIP_HISTORY_FRAGMENT_TAG = "CURRENT_DIP_HISTORY_FRAGMENT_TAG";
    protected static String CURRENT_ENABLE_MOCKLOC_ALERT_FRAGMENT_TAG = "CURRENT_ENABLE_MOCKLOC_FRAGMENT_TAG";
    public static String CURRENT_SETTINGS_HELP_TAG = "CURRENT_SETTINGS_HELP_TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Replaces whatever sits in the container that the subclass maps to this tag. When asked, it
     * adds the transaction to the back stack under the same tag so Back restores the previous
     * screen. commit() is asynchronous, so the fragment can be looked up by tag only after the
     * transaction has run.
     */
    protected void setFragment(Fragment fragment, String tag, int animation, boolean isAddToBackStack) {
        FragmentTransaction fragmentManager = mFragmentManager.beginTransaction();
        fragmentManager.replace(setFragmentResource(tag), fragment, tag);

        if(isAddToBackStack) {
            fragmentManager.addToBackStack(tag);
        }
        fragmentManager.setTransition(animation);
        fragmentManager.commit();
    }

    public abstract int setFragmentResource(String CurrentFragmentTag);

    @Override
    public void bluetoothOnPaused() {
        // Stops a new Bluetooth discovery from starting automatically.
        mShouldStartNewBTDiscovery = false;
    }

    @Override
    public void showAlert(int errorId, int iLanguageId) {
        showAlertDialog(errorId, iLanguageId);
    }

    /**
     * Copies the current NTRIP fields into a new param, remembers it for onCorrectionStatus and
     * stores it in PreferenceStore. Callers then read the settings back from the store to start
     * the service.
     */
    protected void saveNtripCorrectionParam() {
        Log.i(TAG, "Saving Ntrip Correction Param");

        CorrectionServerCredentialsParam param = new CorrectionServerCredentialsParam();
        param.setHostname(mNtripHostname);
        param.setFriendlyName(mNtripFriendlyName);
        param.setPort(mNtripPort);
        param.setMountpoint(mNtripMountPointValue);
        param.setPassword(mNtripPassword);
        param.setUsername(mNtripUsername);
        param.setStrRecord(mNtripStrRecord);
        Log.d(TAG, "Hostname :"+mNtripHostname +"NtripFriendlyName :"+mNtripFriendlyName+"Port :"+mNtripPort);

        mCorrectionServerCredentialsParam = param;//Set the correction param to PreferenceStore
        PreferenceStore.storeNtripSettings(this, param);
    }

    @Override
    public void onMountPointEntrySave(String mountPoint, String userName, String password, boolean isAutoMountPointSelection) {
        Log.i(TAG, "User pressed connect after entering all the required values " + mountPoint);

        // Resets the correction status to -1 before the connection checks, so an earlier result
        // does not linger. Then the receiver connection and network availability are checked, in
        // that order.
        mSpaceApplication.setCorrectionStatus(-1);
        if(!mSpaceApplication.isConnected()) {
            showAlert(R.string.receiver_is_disconnected);
            return;
        }

        if (!Util.isNetworkAvailable(this)) {
            showAlert(R.string.please_check_your_internet_connectivity);
            return;
        }
        isNewConnection = true;
        mSpaceApplication.setNetworkChangeRequest(false);

        // The progress dialog stays open under CURRENT_PROGRESS_DIALOG. dismissDialog closes it
        // when onCorrectionStatus reports a failure or the antenna disconnects.
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);

        mNtripUsername = userName;
        mNtripPassword = password;
        mNtripMountPointValue = mountPoint;
        // The fields must be set before saving, because saveNtripCorrectionParam builds the param
        // only from them.
        saveNtripCorrectionParam();

        startCorrectionService(PreferenceStore.getNtripSettings(this));
        // Sends this action right after scheduling the service start.
        sendBroadcast("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
    }

    @Override
    public void onNtripSettingsSave(String friendlyName, String hostname, String port, String mountPoint, String username, String password, Long historyId) {

        mNtripFriendlyName = friendlyName;
        mNtripHostname = hostname;
        mNtripPort = port;
        // Keeping the history id makes the later insertOrReplace update the edited row instead of
        // adding a new one.
        mNtripHistoryId = historyId;
        mNtripMountPointValue = mountPoint;
        mNtripUsername = username;
        mNtripPassword = password;
        // All fields are already set, so only mount point and credentials are passed again. The
        // connection checks and the service start are shared with the mount-point entry path.
        onMountPointEntrySave(mountPoint, username, password, true);
    }

    @Override
    public void onCorrectionStatus(int status) {
        switch (status) {
            // connection established: remember the successful parameters
            case CorrectionReceiver.CONNECTED:
            // FAKE_CONNECTED is handled exactly like a real connection.
            case CorrectionReceiver.FAKE_CONNECTED:
                mSpaceApplication.setConnectionInProgress(false);
                int selectedCorrectionType = PreferenceStore.getSelectedCorrectionType(this);
                // RTX IP settings are stored by saveRtxCredentialsParam rather than kept in the
                // field, so they are loaded from preferences here.
                if(selectedCorrectionType == Constants.SELECTED_RTX_IP) {
                    mCorrectionServerCredentialsParam = PreferenceStore.getRtxSettings(this);
                }

                // Null when no save has run since the last reset. In that case nothing is recorded
                // as last successful.
                if(mCorrectionServerCredentialsParam != null) {
                    PreferenceStore.storeLastSuccessfulConnectionParam(this, mCorrectionServerCredentialsParam);
                    // Only NTRIP and DIP keep a history table. RTX IP records just the last
                    // successful param and type.
                    switch (selectedCorrectionType) {
                        case Constants.SELECTED_NTRIP:
                            insertOrReplaceNtripHistoryIntoDb();
                            break;
                        case Constants.SELECTED_RTX_IP:
                            break;
                        case Constants.SELECTED_DIP:
                            insertDipHistoryIntoDb();
                            break;
                    }
                    PreferenceStore.storeLastSelectedCorrectionType(this, selectedCorrectionType);
                }
                break;
            // connection attempt ended without success
            case CorrectionReceiver.CONNECTION_FAILED:
            case CorrectionReceiver.INVALID_MOUNT_POINT:
            case CorrectionReceiver.INVALID_AUTHENTICATION:
            case CorrectionReceiver.UNKNOWN_HOST:
                // Any failed attempt clears the new-connection flag and closes the progress
                // dialog. Other statuses only reach the superclass.
                isNewConnection = false;
                dismissDialog();
                break;
        }
        super.onCorrectionStatus(status);
    }

    /**
     * The instanceof test also rules out null. It is true only while the edit screen is the
     * fragment under the NTRIP tag.
     */
    public boolean isEditSelectedNtripSetting() {
        Fragment fragmentByTag = mFragmentManager.findFragmentByTag(CURRENT_NTRIP_FRAGMENT_TAG);
        if (fragmentByTag != null && fragmentByTag instanceof NtripEditSettingsFragment) {
            return true;
        }
        return false;
    }

    @Override
    public void onMountPointSelected(String mountPoint, String strRecord) {
        // The source-table record is kept so it is saved with the connection and its history row.
        mNtripStrRecord = strRecord;
        if(!isEditSelectedNtripSetting()) {
            // New connections continue to mount-point entry. While editing, the edit screen is
            // rebuilt with the stored values and only the chosen mount point is replaced.
            setFragment(MountPointEntryFragment.newInstance(mountPoint, false),
                    CURRENT_STATE_MOUNTPOINT_ENTRY_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
        } else {
            setFragment(NtripEditSettingsFragment.getInstance(mNtripFriendlyName, mNtripHostname, mNtripPort,
                            mountPoint, mNtripUsername, mNtripPassword, mNtripHistoryId),
                    CURRENT_NTRIP_FRAGMENT_TAG, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
        }
    }

    /**
     * Builds the DIP param from the host, port, user, password and friendly-name fields. It is
     * remembered for onCorrectionStatus and saved for the service start.
     */
    public void saveDipCorrectionParam() {

        CorrectionServerCredentialsParam param = new CorrectionServerCredentialsParam();
        param.setHostname(mDipHostname);
        param.setPort(mDipPort);
        param.setPassword(mDipPassword);
        param.setUsername(mDipUsername);
        param.setFriendlyName(mDipFriendlyName);
        Log.d(TAG, "Dip Hostname :"+mDipHostname+" Dip Port :"+mDipPort);
        mCorrectionServerCredentialsParam = param;//Set the correction param to PreferenceStore
        PreferenceStore.storeDipSettings(this, param);
    }

    protected void stopGps() {
        Log.i(TAG, "Stop GPS Receiver called");
        if (mSpaceApplication != null) {
            mSpaceApplication.stopGps();
        }
    }

    @Override
    public void onSaveDipSettings(String mDipHostname,String mDipPort,String mDipFriendlyName) {

        // The guards match the NTRIP path: the status is reset, then the receiver connection and
        // the network are checked.
        mSpaceApplication.setCorrectionStatus(-1);
        if(!mSpaceApplication.isConnected()) {
            showAlert(R.string.receiver_is_disconnected);
            return;
        }

        if (!Util.isNetworkAvailable(this)) {
            showAlert(R.string.please_check_your_internet_connectivity);
            return;
        }

        this.mDipHostname = mDipHostname;
        this.mDipPort = mDipPort;
        this.mDipFriendlyName = mDipFriendlyName;

        // The fields are already overwritten when this check runs. A friendly name that matches a
        // saved DIP history entry, ignoring case, stops the save before any service is started.
        if(isSameDipFriendlyName()) {
            showAlert(R.string.friendly_name_already_exists_please_enter_a_different_friendly_name);
            return;
        }
        //at this point, correction will be started so isNewConnection should be true
        isNewConnection = true;
        mSpaceApplication.setNetworkChangeRequest(false);
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.show(mFragmentManager, CURRENT_PROGRESS_DIALOG);

        saveDipCorrectionParam();
        Log.i(TAG, "trying to start dip correction service");

        // The DIP settings are read back from the store after saving, just as for NTRIP.
        startCorrectionService(PreferenceStore.getDipSettings(this));
        sendBroadcast("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
    }


    @Override
    public void onPositiveButtonClicked(int requestCode) {
        Log.i(TAG, "positive button dialog request code :" + requestCode);
        switch (requestCode) {
            case INVALID_MOUNT_POINT_REQUEST_CODE:
                // After the invalid mount point alert, focus goes back to the mount point field if
                // that screen is still attached.
                Fragment fragmentByTag = getFragmentByTag(CURRENT_STATE_MOUNTPOINT_ENTRY_TAG);
                if (fragmentByTag != null && fragmentByTag instanceof MountPointEntryFragment) {
                    ((MountPointEntryFragment)fragmentByTag).setFocusMountPoint();
                }
                break;
            case REQUEST_MOCK_LOCATION:
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    // From Android Q on, the developer-settings intent is given
                    // FLAG_ACTIVITY_NEW_TASK before starting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    // When developer settings cannot be opened, a second confirmation with code 7
                    // is shown. Its positive button opens device-info settings instead.
                    showConfirmationDialog(R.string.mock_location_settings,
                            R.string.activate_dev_settings, R.string.yes, R.string.no, REQUEST_MOCK_LOCATION + 5, false);
                }
                break;
            case REQUEST_CODE_SETTINGS_EXIT:
                Log.i(TAG, "attempting to start correction service");

                CorrectionServerCredentialsParam lastSuccessfulConnectionParam = PreferenceStore.getLastSuccessfulConnectionParam(this);

                // Reconnects with the last parameters that actually connected. The working param
                // is cleared so onCorrectionStatus does not record it again. The NTRIP and DIP
                // fields are then reset whether or not a previous param existed.
                if(lastSuccessfulConnectionParam != null) {
                    mCorrectionServerCredentialsParam = null;
                    mSpaceApplication.startCorrectionService(lastSuccessfulConnectionParam);
                }
                mSpaceApplication.setConnectionInProgress(false);
                resetParam();
                break;
            case REQUEST_CODE_DELETE_NTRIP_CONNECTION:
                // Deletes only when a history row was selected, then refreshes the history list if
                // that fragment is attached.
                if (mNtripHistoryId != -1L) {
                    Log.d(TAG, "Delete Ntrip coonection "+ String.format("%d", mNtripHistoryId));
                    mDbHandler.deleteNtripHistoryById(mNtripHistoryId);
                    fragmentByTag = getFragmentByTag(CURRENT_NTRIP_HISTORY_FRAGMENT_TAG);
                    if (fragmentByTag != null && fragmentByTag instanceof NtripHistoryFragment) {
                        ((NtripHistoryFragment)fragmentByTag).updateHistoryList();
                    }
                }
                break;
            case REQUEST_CODE_DELETE_DIP_CONNECTION:
                if (mDipHistoryId != -1L) {
                    mDbHandler.deleteDipHistoryById(mDipHistoryId);
                    fragmentByTag = getFragmentByTag(CURRENT_DIP_HISTORY_FRAGMENT_TAG);
                    if (fragmentByTag != null && fragmentByTag instanceof DipHistoryFragment) {
                        ((DipHistoryFragment)fragmentByTag).updateHistoryList();
                    }
                }
                break;
            // developer settings could not be opened, fall back to device info
            case REQUEST_MOCK_LOCATION + 5:
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        Log.i(TAG, "negative button dialog request code :" + requestCode);
        // Turning down mock-location setup stops GPS and closes the activity, because the app
        // cannot deliver locations without it.
        if(requestCode == REQUEST_MOCK_LOCATION) {
            SpaceApplication.INSTANCE.stopGps();
            finish();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        Log.i(TAG, "on neutralbutton dialog request code :" + requestCode);
    }

    @Override
    public void onValidateError(int errorResId) {
        Log.i(TAG, "Mount Point entry validation- entered mount point is empty");
        // Uses INVALID_MOUNT_POINT_REQUEST_CODE so the positive button moves focus back to the
        // mount point field.
        showAlertDialog(errorResId, R.string.alert, INVALID_MOUNT_POINT_REQUEST_CODE);
    }

    protected void setActionBarTitle(int titleResId) {
        // The title resource id is kept in mActionBarTitle as well as shown.
        mActionBarTitle = titleResId;
        mActionBar.setTitle(titleResId);
    }

    /**
     * Always stops the running correction service first. After GPS_CORR_SERVICE_STARTUP_DELAY it
     * either configures the receiver's satellite or L-band correction or starts the network
     * service with the given param. The SBAS, RTX L-band and TRS L-band types ignore param.
     */
    protected void startCorrectionService(CorrectionServerCredentialsParam param) {
        if (mSpaceApplication != null) {
            boolean isSbasLband = false;

            // these correction types are configured on the receiver instead of starting the correction service
            if(PreferenceStore.getSelectedCorrectionType(this) == Constants.SELECTED_SBAS
                    || PreferenceStore.getSelectedCorrectionType(this) == Constants.SELECTED_RTX_LBAND
                    || PreferenceStore.getSelectedCorrectionType(this) == Constants.SELECTED_TRS_LBAND) {
                isSbasLband = true;
            }
            mSpaceApplication.stopCorrectionService();
            // Copied into a final local so the delayed Runnable can read it.
            final boolean bSbasLband = isSbasLband;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(bSbasLband) {
                        mSpaceApplication.setSbasRtxTrsLbandSettings();
                    } else {
                        mSpaceApplication.startCorrectionService(param);
                    }
                }
            };

            // The Handler is bound to the calling thread's Looper. Posted Runnables run directly
            // and never reach handleMessage, which is why handleMessage is empty.
            Handler someHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {


                }
            };
            someHandler.postDelayed(runnable, Constants.GPS_CORR_SERVICE_STARTUP_DELAY);
        }
    }

    @Override
    protected void onResume() {
        // Both receivers are pointed at this activity on every resume, so status callbacks reach
        // whichever settings screen is in front.
        super.onResume();
        if (mSpaceApplication != null) {
            // route correction and antenna callbacks to this activity
            mSpaceApplication.getCorrectionReceiver().setBaseActivity(this);
            mSpaceApplication.getAntennaReceiver().setBaseActivity(this);

        }
    }

    /**
     * Matches ignore case, so "Base1" and "base1" count as the same. A null or empty history list
     * gives false.
     */
    protected boolean isSameNtripFriendlyName() {
        List<NtripHistory> ntripHistories = mDbHandler.getAllNtripHistories();
        boolean isSame = false;
        if(ntripHistories != null && ntripHistories.size() > 0) {
            for (NtripHistory history : ntripHistories) {
                if(history.getFriendlyname().equalsIgnoreCase(mNtripFriendlyName)) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    /**
     * Same check against DIP history. onSaveDipSettings and insertDipHistoryIntoDb both use it to
     * block duplicate friendly names.
     */
    protected boolean isSameDipFriendlyName() {
        List<DipHistory> histories = mDbHandler.getAllDipHistories();
        boolean isSame = false;
        if(histories != null && histories.size() > 0) {
            for (DipHistory history : histories) {
                if(history.getFriendlyname().equalsIgnoreCase(mDipFriendlyName)) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }


    @Override
    public void onBluetoothFragmentDettached() {
        // Attaching and detaching the Bluetooth discovery fragment marks in the application
        // whether a scan is in progress.
        mSpaceApplication.setBtScanInProgress(false);
    }

    @Override
    public void onBluetoothFragmentAttached() {
        mSpaceApplication.setBtScanInProgress(true);
    }

    @Override
    public void onNtripFragmentResume() {
    }

    /**
     * Uses the history row in mNtripConnection, which is set elsewhere, instead of the typed-in
     * fields. If no row is loaded it only logs.
     */
    protected void saveNtripCredentialsParamFetchedFromDb() {
        Log.i(TAG, "Saving Ntrip Correction Param fetched from DB");

        if (mNtripConnection != null) {

            CorrectionServerCredentialsParam param = new CorrectionServerCredentialsParam();
            param.setHostname(mNtripConnection.getHostname());
            param.setFriendlyName(mNtripConnection.getFriendlyname());
            param.setPort(mNtripConnection.getPort());
            param.setMountpoint(mNtripConnection.getMountpoint());
            param.setPassword(mNtripConnection.getPassword());
            param.setUsername(mNtripConnection.getUsername());
            param.setStrRecord(mNtripConnection.getStrrecord());

            mCorrectionServerCredentialsParam = param;//Set the correction param to PreferenceStore
            PreferenceStore.storeNtripSettings(this, param);
        } else {
            Log.d(TAG, "NtripHistory is null");
        }
    }

    protected void saveDipCredentialsParamFetchedFromDb() {
        Log.i(TAG, "Saving Ntrip Correction Param fetched from DB");

        // A DIP history row gives only hostname, port and friendly name. Username and password are
        // left unset.
        if (mDipConnection != null) {

            CorrectionServerCredentialsParam param = new CorrectionServerCredentialsParam();
            param.setHostname(mDipConnection.getHostname());
            param.setFriendlyName(mDipConnection.getFriendlyname());
            param.setPort(mDipConnection.getPort());


            mCorrectionServerCredentialsParam = param;//Set the correction param to PreferenceStore
            PreferenceStore.storeDipSettings(this, param);
        } else {
            Log.d(TAG, "DipHistory is null");
        }
    }

    /**
     * Index 0 picks the first preset on port 2101, and indexes 1 and 2 pick presets on port 2102.
     * Any other index stores an empty param. The result goes only to the RTX store, which
     * onCorrectionStatus reads for RTX IP.
     */
    protected void saveRtxCredentialsParam(int index) {
        Log.i(TAG, "Saving RTX correction Param");

        CorrectionServerCredentialsParam param = new CorrectionServerCredentialsParam();
        if (index == 0) {
            param.setHostname("www.welvavexRTX.net");
            param.setFriendlyName("");
            param.setMountpoint("RTXIP");
            param.setPassword("");
            param.setPort("2101");
            param.setStrRecord("STR;RTXIP;RTXIP;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;");
        } else if (index == 1) {
            param.setHostname("www.welvavexRTX.net");
            param.setFriendlyName("");
            param.setMountpoint("RTXEU");
            param.setPassword("");
            param.setPort("2102");
            param.setStrRecord("STR;RTXEU;RTXEU;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;");
        } else if (index == 2) {
            param.setHostname("www.welvavexRTX.net");
            param.setFriendlyName("");
            param.setMountpoint("RTXNA");
            param.setPassword("");
            param.setPort("2102");
            param.setStrRecord("STR;RTXNA;RTXNA;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;");
        }
        PreferenceStore.storeRtxSettings(this, param);
    }

    @Override
    public void sendBroadcast(String txt) {
        // Wraps the action string in a bare Intent with no extras before broadcasting.
        sendBroadcast(new Intent(txt));
        Log.d(TAG, BROADCAST + txt + "\n");
    }

    @Override
    public void send(Intent intent) {
        sendBroadcast(intent);
    }

    @Override
    public void onHeightSettingsResume() {
        // Reformats the height shown in the height fragment. A comma decimal separator is turned
        // into a dot before parsing, so "1,50" becomes "1.50", is parsed as 1.5 and passed to
        // Util.formatHeight. An empty field is left unchanged.
        Fragment fragment = getFragmentByTag(CURRENT_ANT_HEIGHT_FRAGMENT_TAG);
        if (fragment instanceof HeightSettingsFragment) {
            HeightSettingsFragment heightFragment = (HeightSettingsFragment) fragment;
            String heightStr = heightFragment.getAntennaHeight();
            if(!TextUtils.isEmpty(heightStr)) {
                heightFragment.setAntennaHeight(Util.formatHeight(Double.parseDouble(heightStr.contains(",") ? heightStr.replace(",", ".") : heightStr)));
            }
        }
    }

    @Override
    public void onBluetoothItemSelected(BluetoothDevice device) {
        Log.d(TAG, "onBluetoothItemSelected");
        LogWriter.getInstance().writeLog(TAG, "onBluetoothItemSelected"+ "\r\n");
        // The old-device flag is cleared even when device is null. A null device does nothing
        // else.
        mSpaceApplication.setOldDeviceSel(false);
        Log.i(TAG, "reset the old device selection, no need to connect with the old device bcoz new receiver is selected.");
        if(device != null) {
            // A running GpsService is stopped first. The new start waits GPS_SERVICE_STARTUP_DELAY
            // so the two don't overlap.
            if(Util.isServiceRunning(GpsService.class, this)) {
                stopGps();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String btAddress = device.getAddress();
                    Log.d(TAG, "Starting GPS service with Receiver "+btAddress);

                    // Saves the new device address and connection type 0, and clears the saved
                    // receiver type before the service starts.
                    PreferenceStore.storeLastConnectedDevice(SettingsBaseActivity.this, btAddress);
                    PreferenceStore.storeLastConnectionType(SettingsBaseActivity.this, 0);
                    PreferenceStore.getLastReceiverType(SettingsBaseActivity.this);
                    PreferenceStore.storeLastReceiverType(SettingsBaseActivity.this,"" );

                    boolean isOutputNMEA = PreferenceStore.isStatusNmeaDataOutput(SettingsBaseActivity.this);
                    long currentSelectedattributes = PreferenceStore.getFlagsRecordingNmeaData(SettingsBaseActivity.this);

                    // The start command carries the Bluetooth address, the device name, the NMEA
                    // output and recording flags, two notification texts and the application's
                    // location callback.
                    Intent intent = new Intent(SettingsBaseActivity.this, GpsService.class);
                    intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_GPS);
                    intent.putExtra("com.renveren.mobilemapper300.BLUETOOTH_ADDRESS", device.getAddress());
                    intent.putExtra("com.renveren.mobilemapper300.RECEIVER_NAME", device.getName());
                    intent.putExtra("com.renveren.mobilemapper300.IS_NMEA_OUTPUT", isOutputNMEA);
                    intent.putExtra("com.renveren.mobilemapper300.TOUCH_TO_OPEN_SPACE", getString(R.string.touch_to_open_space));
                    intent.putExtra("com.renveren.mobilemapper300.PRECISE_LOCATION_DELIVERED", getString(R.string.precise_location_delivered));

                    boolean isDisbaleOutputNmeaExitApp = PreferenceStore.isDisableOutput(SettingsBaseActivity.this);
                     boolean isSettingEsri = PreferenceStore.isSettingEsri(SettingsBaseActivity.this);
                    intent.putExtra("com.renveren.mobilemapper300.IS_DISABLE_OUTPUT_NMEA_EXIT",isDisbaleOutputNmeaExitApp);
                    intent.putExtra("com.renveren.mobilemapper300.SETTING_ESRI",isSettingEsri);
                    intent.putExtra("com.renveren.mobilemapper300.FLAG_RECORDING_NMEA",currentSelectedattributes);
                    intent.putExtra("CALLBACK_RECEIVER", SpaceApplication.INSTANCE.getLocationListener());
                    PreferenceStore.isRawDataRecordingTrotter(SettingsBaseActivity.this);

                    // From Android O on, the service is started with startForegroundService. Older
                    // versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    }
                    else{
                        startService(intent);
                    }
                }
            };

            Handler someHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                }
            };
            someHandler.postDelayed(runnable, Constants.GPS_SERVICE_STARTUP_DELAY);
        }
    }

    @Override
    public void showEnableBluetoothDialog() {
        // Starts discovery only while the receiver selection fragment is known to this activity.
        if (mReceiverSelectionFragment != null) {
            mReceiverSelectionFragment.startDiscovery();
            LogWriter.getInstance().writeLog(TAG, "Start discovery" + "\r\n");
        }
    }

    @Override
    public String getMockProvider() {
        return "ZenoConnect";
    }

    protected void insertOrReplaceNtripHistoryIntoDb() {
        // Nothing is written while any of the four required NTRIP values is empty.
        if (mNtripFriendlyName.equals("") || mNtripMountPointValue.equals("")
                || mNtripPort.equals("") || mNtripHostname.equals("")) {
        } else {
            NtripHistory ntripHistory = new NtripHistory();
            ntripHistory.setFriendlyname(mNtripFriendlyName);
            ntripHistory.setUsername(mNtripUsername);
            ntripHistory.setMountpoint(mNtripMountPointValue);
            ntripHistory.setPort(mNtripPort);
            ntripHistory.setPassword(mNtripPassword);
            ntripHistory.setHostname(mNtripHostname);
            ntripHistory.setStrrecord(mNtripStrRecord);
            // With a selected id the row is replaced. Otherwise a new row is inserted and its id
            // is read back, so the next successful connection updates that same row.
            if (mNtripHistoryId != -1L) {
                ntripHistory.setId(mNtripHistoryId);
            }
            mDbHandler.insertOrReplaceNtripHistory(ntripHistory);
            mNtripHistoryId = ntripHistory.getId();
        }
    }

    /**
     * Same required-field check, but it never sets an id, so the handler decides whether the row
     * is inserted or replaced.
     */
    protected void insertNtripHistoryIntoDb() {
        if (mNtripFriendlyName.equals("") || mNtripMountPointValue.equals("")
                || mNtripPort.equals("") || mNtripHostname.equals("")) {
        } else {
            NtripHistory ntripHistory = new NtripHistory();
            ntripHistory.setFriendlyname(mNtripFriendlyName);
            ntripHistory.setUsername(mNtripUsername);
            ntripHistory.setMountpoint(mNtripMountPointValue);
            ntripHistory.setPort(mNtripPort);
            ntripHistory.setPassword(mNtripPassword);
            ntripHistory.setHostname(mNtripHostname);
            ntripHistory.setStrrecord(mNtripStrRecord);
            mDbHandler.insertOrReplaceNtripHistory(ntripHistory);
        }
    }

    protected void insertDipHistoryIntoDb() {
        // Besides the empty-field checks, a friendly name already in DIP history stops the insert,
        // so a reconnect with a saved name adds no second row.
        if (isSameDipFriendlyName() || mDipFriendlyName.equals("")
                || mDipHostname.equals("") || mDipPort.equals("")) {
        } else {
            DipHistory ntripHistory = new DipHistory();
            ntripHistory.setFriendlyname(mDipFriendlyName);
                ntripHistory.setPort(mDipPort);
            ntripHistory.setHostname(mDipHostname);
            mDbHandler.insertDipHistory(ntripHistory);
        }
    }

    /**
     * Clears the NTRIP and DIP connection fields after the settings-exit dialog restores the last
     * connection. Username, password, source-table record and history ids keep their values.
     */
    protected void resetParam(){
        mNtripFriendlyName = "";
                mNtripHostname = "";

        mNtripMountPointValue = "";

                mNtripPassword = "";
                mNtripPort = "";
                mNtripUsername= "" ;
        mDipFriendlyName = "";
         mDipHostname = "";
        mDipPort = "";
    }

    public void saveAntennaHeight() {
        Fragment fragment1 = getFragmentByTag(CURRENT_ANT_HEIGHT_FRAGMENT_TAG);
        if (fragment1 instanceof HeightSettingsFragment) {
            Log.d(TAG, "onLocationChanged: updating value in Antenna Height Fragment");
            HeightSettingsFragment antennaHeightFragment = (HeightSettingsFragment) fragment1;
            String heightStr = antennaHeightFragment.getAntennaHeight();

            // A comma separator is changed to a dot before the value is stored, so "1,8" is saved
            // as "1.8".
            if (heightStr.contains(",")) {
                heightStr = heightStr.replace(",", ".");
            }
            if (mSpaceApplication != null) {
                //Save the new height value into the preference file
                PreferenceStore.storeAntennaHeight(mSpaceApplication, heightStr);
                    //Set the Antenna Height into the receiver
                mSpaceApplication.setAntennaHeight();
            }

        }
    }


    /**
     * Only commits when a fragment with the tag exists. Otherwise the opened transaction is
     * dropped.
     */
    protected void removeFragmentFromView(String tag) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public String GetApplicationVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Pairs keys and values by index, so keys {"a","b"} with data {1,2} give extras a=1 and b=2.
     * data must be at least as long as keys.
     */
    public void sendBroadcast(String action, String[] keys, int[] data) {
        Intent i = new Intent(action);
        for(int index = 0; index < keys.length; index++) {
            i.putExtra(keys[index], data[index]);
        }
        sendBroadcast(i);
        Log.d(TAG, BROADCAST + action + "\n");
    }

    @Override
    public void sendLocal(Intent intent) {
    }

    @Override
    public void sendBroadcast(String action, String param1KeyName, int param1Value, String param2KeyName, int param2Value, String param3KeyName, int param3Value) {
        // Three fixed int extras, added in order. A repeated key name keeps the last value.
        Intent i = new Intent(action);
        i.putExtra(param1KeyName, param1Value);
        i.putExtra(param2KeyName, param2Value);
        i.putExtra(param3KeyName, param3Value);
        sendBroadcast(i);
        Log.d(TAG, BROADCAST + action + "\n");
    }

    @Override
    public void alertUserForBluetoothDisconnect() {

    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnect() {
        // A receiver disconnect stops the GPS service through the application.
        stopGps();
    }

    protected void dismissDialog() {
        // Finds the progress dialog by the tag it was shown under. The dialog is dismissed only
        // when it is still registered.
        ProgressDialogFragment fragmentByTag = (ProgressDialogFragment) mFragmentManager.findFragmentByTag(CURRENT_PROGRESS_DIALOG);
        if(fragmentByTag != null) {
            fragmentByTag.dismiss();
        }
    }
    /**
     * True while a fragment is registered under the progress tag.
     */
    protected boolean isProgressShowing() {
        ProgressDialogFragment fragmentByTag = (ProgressDialogFragment) mFragmentManager.findFragmentByTag(CURRENT_PROGRESS_DIALOG);
        return (fragmentByTag != null);
    }
    @Override
    public void onAntennaStatus(int status) {
        // 2: antenna disconnected
        if (status == AntennaReceiver.DISCONNECTED) {
            // Closes any pending connection progress dialog before the superclass handles the
            // status.
            dismissDialog();
            Log.i(TAG, "AntennaReceiver Status: Disconnected - DISMISSING DIALOG");
        }
        super.onAntennaStatus(status);
    }
}
