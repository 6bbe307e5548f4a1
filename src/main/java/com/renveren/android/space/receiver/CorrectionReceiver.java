/*
 * Handles broadcasts from the GPS service about the correction-stream (NTRIP) connection. Each
 * action maps to one of the int event codes below. Most branches record a correction status and a
 * connected flag on the SpaceApplication, and failures may post a warning through
 * sendNotification. The event is then forwarded to the ReceiverBaseActivity attached with
 * setBaseActivity, or only logged if none is attached.
 */
package com.renveren.android.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.ReceiverBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.modal.NotificationParam;

public class CorrectionReceiver extends BroadcastReceiver {

    /**
     * Must be non-null: the status branches call it without a check.
     */
    private SpaceApplication mApplication = null;

    private ReceiverBaseActivity mBaseActivity = null;

    /**
     * Event codes passed to onCorrectionStatus. Several of them are also stored as the
     * application's correction status.
     */
    public static final int UNKNOWN = 0;

    public static final int CONNECTING = 1;

    public static final int CONNECTED = 2;

    public static final int CONNECTION_CLOSED = 3;

    public static final int CONNECTION_FAILED = 4;

    public static final int INVALID_MOUNT_POINT = 5;

    public static final int INVALID_AUTHENTICATION = 6;

    public static final int UNKNOWN_HOST = 7;

    public static final int FAKE_CONNECTED = 8;

    public void setBaseActivity(ReceiverBaseActivity basePage) {
        this.mBaseActivity = basePage;
    }

    public CorrectionReceiver(SpaceApplication spaceApplication){
        this.mApplication = spaceApplication;
    }

    /**
     * The log tag is taken from the class's simple name.
     */
    private static final String TAG = CorrectionReceiver.class.getSimpleName();

    /** broadcast received from the GpsService */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "BraodCast Recieved from CorrectionReceiver");
        this.onReceiveCorrectionBroadcast(intent);

    }

    protected void onReceiveCorrectionBroadcast(Intent intent) {

        // An intent with no action is ignored, and nothing is forwarded.
        if (intent.getAction() != null) {
            Log.i(TAG, "BroadCast received from GpsService:"
                    + intent.getAction());
            int event = UNKNOWN;
            if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_CONNECTING")) {
                Log.i(TAG, " Correction Receiver- Connecting ");
                // CONNECTING leaves the application's stored status and flag untouched, so they
                // still show whatever the previous event set.
                event = CONNECTING;
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED")) {

                // The fake connection is only forwarded to the activity. Application state is not
                // changed, and no notification is cleared.
                event = FAKE_CONNECTED;
                Log.i(TAG, " Correction Receiver- Fake Connection ");

            } else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_CONNECTED")) {
                Log.i(TAG, " Correction Receiver-Connected ");
                event = CONNECTED;

                // A real connection stores CONNECTED (2), sets the connected flag, and removes any
                // pending correction warning.
                mApplication.setCorrectionStatus(event);
                mApplication.setCorrectionConStatus(true);

                mApplication.clearNotification(Constants.NOTIFICATION_ID_CORRECTION);


            }  else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED")) {
                Log.i(TAG, " Correction Receiver- Connection Failed ");
                event = CONNECTION_FAILED;

                mApplication.setCorrectionConStatus(false);
                mApplication.setCorrectionStatus(event);

                // Notify the user when the internet connection is not available.
                if (!Util.isNetworkAvailable(mApplication)) {
                    sendNotification(R.string.app_name,R.string.please_check_your_internet_connectivity, R.drawable.ic_warning);
                }
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_DISCONNECTED")) {
                Log.i(TAG, " Correction Receiver- Connection Closed ");
                event = CONNECTION_CLOSED;

                mApplication.setCorrectionConStatus(false);
                // The activity receives CONNECTION_CLOSED (3), but the application stores UNKNOWN
                // (0). Reading the stored status after a disconnect therefore gives 0, not 3.
                mApplication.setCorrectionStatus(UNKNOWN);

            }else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT")) {
                Log.i(TAG, " Correction Receiver- Invalid MountPoint ");
                event = INVALID_MOUNT_POINT;


                mApplication.setCorrectionConStatus(false);
                mApplication.setCorrectionStatus(event);

                // Invalid mount point and invalid credentials always request a warning, although
                // sendNotification may still suppress it.
                sendNotification(R.string.app_name,
                        R.string.connection_to_server_failed_due_to_invalid_mount_point,
                        R.drawable.ic_warning);
            }else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH")) {
                Log.i(TAG, " Correction Receiver- Invalid Credentails ");
                event = INVALID_AUTHENTICATION;

                mApplication.setCorrectionConStatus(false);
                mApplication.setCorrectionStatus(event);

                sendNotification(R.string.app_name,
                        R.string.connection_to_server_failed_due_to_invalid_credentials,
                        R.drawable.ic_warning);
            }else if (intent.getAction().equals("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST")) {
                Log.i(TAG, " Correction Receiver- Unknown Host ");
                event = UNKNOWN_HOST;

                mApplication.setCorrectionConStatus(false);
                mApplication.setCorrectionStatus(event);

                // For an unknown host, a missing network gives the connectivity message; otherwise
                // the unknown-host message is shown.
                if (!Util.isNetworkAvailable(mApplication)) {
                    sendNotification(R.string.app_name,R.string.please_check_your_internet_connectivity, R.drawable.ic_warning);
                } else {
                    sendNotification(R.string.app_name,
                            R.string.connection_to_server_failed_due_to_unknown_host,
                            R.drawable.ic_warning);
                }
            }else {
                // An unmatched action still reaches the activity as UNKNOWN.
                Log.i(TAG, "Broadcast not matched with the flags");
            }
            if (mBaseActivity != null) {
                mBaseActivity.onCorrectionStatus(event);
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

        // Read before the null check below, using the injected application.
        int quickSetupStatus = PreferenceStore.getQuickSetupStatus(mApplication);

        // A notification is posted only when the app is in the background and quick setup has
        // started; otherwise nothing is shown.
        if (mApplication != null && !mApplication.isAppForeground()
                && quickSetupStatus != Constants.QUICK_SETUP_NOT_STARTED) {
            NotificationParam param = new NotificationParam();
            param.setText(mApplication.getString(notificationText));
            param.setTicker(mApplication.getString(notificationText));
            param.setImageResourceId(imageId);
            // All correction warnings share this id, which the NTRIP_CONNECTED branch clears.
            param.setNotificationId(Constants.NOTIFICATION_ID_CORRECTION);
            param.setContentTitle(mApplication.getString(notificationTitle));

            mApplication.sendNotification(param);
        }
    }
}
