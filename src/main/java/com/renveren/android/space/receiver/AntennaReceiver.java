/*
 * Turns status broadcasts about the external GNSS receiver into one of the int event codes below.
 * Each recognised action string may update shared state on the SpaceApplication or post a warning
 * notification, and then the code is passed to whichever ReceiverBaseActivity was last attached
 * with setBaseActivity. A few actions only do housekeeping: storing the receiver type or TRS
 * install status, running a media scan, or clearing data. These leave the code at UNKNOWN, but it
 * is still forwarded. Warnings go through sendNotification, which posts only while the app is in
 * the background and quick setup has begun.
 */
package com.renveren.android.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.ReceiverBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.modal.NotificationParam;

public class AntennaReceiver extends BroadcastReceiver {
    private static final String TAG = "AntennaReceiver";
    /**
     * Event codes passed to ReceiverBaseActivity.onAntennaStatus. UNKNOWN (0) is also what gets
     * forwarded for any action that matches no status branch.
     */
    public static final int UNKNOWN = 0;
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int LOW_BATTERY = 3;
    public static final int LOST_RTK_STATUS = 4;
    public static final int RESTORE_RTK_STATUS = 5;
    public static final int LOST_POSITION = 6;
    public static final int RESTORE_POSITION = 7;
    public static final int MOCK_LOCATION_ALERT = 8;
    public static final int SUBSCRIBTION_EXPIRED_STATUS = 9;
    /**
     * Stays null until setBaseActivity is called. While it is null, each event is only logged and
     * then dropped.
     */
    private ReceiverBaseActivity mBaseActivity = null;
    /**
     * Precondition: most branches dereference this without a null check, so the receiver must be
     * constructed with a non-null application.
     */
    private SpaceApplication mApplication = null;

    public AntennaReceiver(SpaceApplication spaceApplication) {
        this.mApplication = spaceApplication;
    }

    /**
     * Only the most recently attached activity receives events. Passing null detaches it, and
     * events are then only logged.
     */
    public void setBaseActivity(ReceiverBaseActivity basePage) {
        this.mBaseActivity = basePage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /** Listening to the antenna status broadcasts. */
        Log.i(TAG, "BroadCast Recieved from AntennaReceiver");
        // Delegates to a protected method so that handling can be overridden separately from the
        // BroadcastReceiver entry point.
        this.onReceiveAntennaBroadcast(intent);
    }

    /**
     * Name : onReceiveAntennaBroadcast Description : Handles the antenna status
     * broadcasts and forwards the resulting status to the base activity. Inputs : intent
     * - Intent that is sent by the service . Outputs : void.
     */
    protected void onReceiveAntennaBroadcast(Intent intent) {
        // An intent with no action is ignored completely, and nothing is forwarded, not even
        // UNKNOWN.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            int eventCode = UNKNOWN;

            Log.d(TAG, intent.getAction().toString());
            // Actions are matched by exact string equality, and the first equal branch wins. The
            // strings are all distinct, so the order of the branches does not change which one
            // runs.
            if (intent.getAction().equals("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION")) {
                eventCode = CONNECTED;
                mApplication.setConnected(true);
                Log.i(TAG, " Receiver Connected Test");
                // Restoring the connection removes any antenna warning that an earlier disconnect,
                // low-battery or subscription event posted under the same notification id.
                mApplication.clearNotification(Constants.NOTIFICATION_ID_ANTENNA);

            } else if (intent.getAction().equals("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION")) {
                eventCode = DISCONNECTED;
                // On disconnect, connection-derived state on the application is reset (battery
                // type to -1, connected flag to false) before the warning is requested.
                mApplication.setBatteryType(-1);
                mApplication.setConnected(false);

                sendNotification(R.string.app_name, R.string.receiver_disconnected, R.drawable.ic_warning);

                Log.i(TAG, " Receiver Disconnected ");
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.LOW_BATTERY")) {
                eventCode = LOW_BATTERY;
                Log.i(TAG, " Receiver LowBattery ");
                sendNotification(R.string.app_name, R.string.warning_receiver_low_battery, R.drawable.ic_warning);
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.LOST_RTK_STATUS")) {
                // The RTK and position lost/restore branches only choose an event code. They touch
                // no application state and post no notification.
                eventCode = LOST_RTK_STATUS;
                Log.i(TAG, " Receiver Lost RTK Status ");
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.RESTORE_RTK_STATUS")) {
                eventCode = RESTORE_RTK_STATUS;
                Log.i(TAG, " Receiver Connected RTK Status ");
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.LOST_POSITION")) {
                eventCode = LOST_POSITION;
                Log.i(TAG, " Receiver Lost Position ");
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.RESTORE_POSITION")) {
                eventCode = RESTORE_POSITION;
                Log.i(TAG, " Receiver Restore Position ");
            } else if (action.equals("com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES")){
                eventCode = SUBSCRIBTION_EXPIRED_STATUS;
                // Records status 1 on the application and warns the user, as well as forwarding
                // SUBSCRIBTION_EXPIRED_STATUS (9).
                mApplication.setRtxSubscribStatus(1);

                sendNotification(R.string.app_name, R.string.rtx_subscription_expired, R.drawable.ic_warning);
                Log.i(TAG,"RTX Subscribtion Expires");
            }  else if (intent.getAction().equals("com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT")) {
                eventCode = MOCK_LOCATION_ALERT;
                Log.i(TAG, " Receiver Mock Location Alert");
                if (mApplication != null) {
                    // This alert uses the application's own helper instead of sendNotification
                    // below, so it skips this class's foreground and quick-setup checks.
                    mApplication.sendEnableMockAlertNotification(R.string.app_name, R.string.requires_mock_location_access_please_enable_it_in_developer_options, R.drawable.ic_warning);
                }
            } else if(intent.getAction().equals("com.renveren.mobilemapper300.RECONSTRUCT_TYPE_RECEIVER")){
                // A missing extra is stored as an empty string, so the preference never receives
                // null. The forwarded event stays UNKNOWN.
                String receiverType = intent.getStringExtra("com.renveren.mobilemapper300.PARAMETER_RECONSTRUCT_TYPE_RECEIVER");

                if(receiverType == null)
                    receiverType = "";

                PreferenceStore.storeLastReceiverType(SpaceApplication.INSTANCE,receiverType);
            } else if(intent.getAction().equals("com.renveren.mobilemapper300.STATUS_INSTALLED_TRS")){
                // If the extra is absent, false is stored.
                Boolean status = intent.getBooleanExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_INSTALLED_TRS",false);
                PreferenceStore.setStatusInstallTeriasat(SpaceApplication.INSTANCE,status);
            } else if(intent.getAction().equals("com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC")){

                String name = intent.getStringExtra("com.renveren.PARAMETER_FULL_NAME_ATL_FILE");

                String [] names = new String[] {name};
                // Asks the media scanner to index the single named file, so it shows up to other
                // apps. No MIME types and no completion callback are given, so the scan runs
                // without any result coming back here.
                MediaScannerConnection.scanFile(mApplication.getApplicationContext(), names, null, null);

            }else if(intent.getAction().equals("com.renveren.CLEAR_DATA_BEFORE_REMOVE_FROM_RECENT_TASK_LIST")){

               if(mApplication != null)
                   mApplication.clearDataBeforeRemoveFromRecentTaskList();
            }

            // This runs for every non-null action, matched or not. For example, an unrecognised
            // action reaches the activity as onAntennaStatus(0).
            if (mBaseActivity != null) {
                mBaseActivity.onAntennaStatus(eventCode);
            } else {
                Log.i(TAG, " mBaseActivity is null ");
            }
        }
    }

    /**
     * Name : sendNotification Description : To send a notification with customized
     * text and picture. Inputs : notificationTitle - Notification title notificationText -
     * Notification description imageId - Picture in Notification panel. Outputs :
     * void.
     */
    protected void sendNotification(int notificationTitle, int notificationText, int imageId) {

        // Quick-setup status is read through the global SpaceApplication.INSTANCE rather than the
        // injected application.
        int quickSetupStatus = PreferenceStore.getQuickSetupStatus(SpaceApplication.INSTANCE);

        // A notification is built only if the app is not in the foreground and quick setup has
        // started. If the app is visible, no notification appears, but the caller still forwards
        // the event to the activity.
        if (mApplication != null && !mApplication.isAppForeground() && quickSetupStatus != Constants.QUICK_SETUP_NOT_STARTED) {
            NotificationParam param = new NotificationParam();
            // The same string resource is used for both the body text and the ticker.
            param.setText(mApplication.getString(notificationText));
            param.setTicker(mApplication.getString(notificationText));
            param.setImageResourceId(imageId);
            // Every antenna warning shares NOTIFICATION_ID_ANTENNA, which is the id the CONNECTED
            // branch clears.
            param.setNotificationId(Constants.NOTIFICATION_ID_ANTENNA);
            param.setContentTitle(mApplication.getString(notificationTitle));

            mApplication.sendNotification(param);
        }
    }
}
