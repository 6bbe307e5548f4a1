/*
 * Reacts to the system boot-completed broadcast by auto-starting the app's service. If the GNSS
 * loader service is already running, it only posts an informational notification and skips
 * auto-start. Otherwise, when the auto-start preference is on, it starts the service if mock
 * location is enabled, or else posts an alert asking the user to enable it.
 */
package com.renveren.android.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";
    private SpaceApplication mSpaceApplication = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        /** Listening to system Boot-Completed broadcast. */
        Log.i(TAG, "BroadCast on received:");
        // Uses the application singleton. If it is null, the receiver does nothing.
        mSpaceApplication = SpaceApplication.INSTANCE;
        // Broadcasts other than boot-completed are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (mSpaceApplication != null) {
                boolean isAutoStartServiceEnabled = PreferenceStore
                        .isAutoStartServiceEnabled(mSpaceApplication);
                boolean isServiceGnssLoader = false;
                if(SpaceApplication.isServiceGnssLoaderRunning(context)) {
                    isServiceGnssLoader = true;
                    mSpaceApplication.sendNotificationWithoutRunActivity(R.string.app_name, R.string.running_gnssloader,
                            R.drawable.ic_transparent_logo);
                }
                // Auto-start needs both the preference to be enabled and the GNSS loader to be
                // absent.
                if (isAutoStartServiceEnabled && !isServiceGnssLoader) {
                    boolean isMockLocation = Util.isMockLocationEnabled(mSpaceApplication);
                    // Without mock-location access the service is not started, and the user is
                    // only alerted.
                    if(!isMockLocation){
                        mSpaceApplication.sendEnableMockAlertNotification(R.string.app_name,R.string.requires_mock_location_access_please_enable_it_in_developer_options, R.drawable.ic_warning);
                    }
                    else
                        mSpaceApplication.startService();
                }
            }
        }
    }
}
