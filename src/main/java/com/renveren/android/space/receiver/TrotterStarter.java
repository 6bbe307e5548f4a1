/*
 * Starts the app's GNSS and correction services from a broadcast, without the user opening the
 * app. If a Trotter or Kingfisher receiver is in use and the GNSS loader is running, it posts a
 * notification, stops GPS and stops there. If the EULA has never been shown, it opens
 * IntroActivity instead of starting services. Otherwise it may first fill in quick-setup defaults,
 * then either alerts about mock location or stores device preferences and calls startService.
 * startService starts the GPS service and, after a short pause, the correction service.
 */
package com.renveren.android.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.IntroActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.BluetoothSocketExt;

/**
 * Class responsible for starting Space app without user invocation.
 */

public class TrotterStarter extends BroadcastReceiver {

    /**
     * Set on every onReceive, and read later by startService.
     */
    SpaceApplication application;

    @Override
    public void onReceive(Context context, Intent intent) {
        String LOG_TAG = "TrotterStarter";
        Log.d(LOG_TAG, "Starting space app");

        application = SpaceApplication.INSTANCE;

        final boolean usedTrotterOrKingfisher = SpaceApplication.INSTANCE.isUsedTrotterOrKingfisher();

        // The loader case returns early: no EULA check is made and no service is started.
        if (usedTrotterOrKingfisher && application != null
                && SpaceApplication.isServiceGnssLoaderRunning(context)) {
            application.sendNotificationWithoutRunActivity(R.string.app_name, R.string.running_gnssloader,
                    R.drawable.ic_transparent_logo);
            application.stopGps();
            return;
        }

        if (application != null) {
            if (!PreferenceStore.hasEULAShownBefore(application.getBaseContext())) {
                Intent newacIntent = new Intent(SpaceApplication.INSTANCE, IntroActivity.class);

                // A new-task flag is required because the activity is started from the application
                // context rather than from an activity.
                newacIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(newacIntent);
            } else {
                boolean isMockLocation = Util.isMockLocationEnabled(application);
                // On a Trotter or Kingfisher device where quick setup was never started, defaults
                // are stored instead. These are the serial-port interface, SBAS correction, the
                // receiver's name and type, and quick setup marked as skipped.
                if(PreferenceStore.getQuickSetupStatus(application.getBaseContext()) == Constants.QUICK_SETUP_NOT_STARTED && usedTrotterOrKingfisher ) {
                    PreferenceStore.storeLastConnectedDevice(application.getBaseContext(), BluetoothSocketExt.serialPortInterface);
                    PreferenceStore.storeQuickSetupStatus(application.getBaseContext(), Constants.QUICK_SETUP_SKIPPED);
                    PreferenceStore.storeSelectedCorrectionType(application.getBaseContext(), Constants.SELECTED_SBAS);
                    PreferenceStore.storeLastSelectedCorrectionType(application.getBaseContext(), Constants.SELECTED_SBAS);
                    String deviceName = SpaceApplication.INSTANCE.getTrotterOrKingfisherReceiverName();
                    PreferenceStore.storeLastConnectedDeviceName(application.getBaseContext(), deviceName);
                    PreferenceStore.storeLastConnectionType(application.getBaseContext(), 1);
                    PreferenceStore.storeLastReceiverType(application.getBaseContext(),SpaceApplication.getTrotterReceiverType());
                    PreferenceStore.storeQuickSetupStatus(application.getBaseContext(), Constants.QUICK_SETUP_SKIPPED);
                }
                if (!isMockLocation) {
                    application.sendEnableMockAlertNotification(R.string.app_name,R.string.requires_mock_location_access_please_enable_it_in_developer_options, R.drawable.ic_warning);
                } else {
                    // For these devices the connection preferences are written again on every
                    // start, even right after the defaults block above.
                    if (usedTrotterOrKingfisher) {
                        PreferenceStore.storeLastConnectedDevice(application.getBaseContext(), BluetoothSocketExt.serialPortInterface);
                        String trotterReceiverName = SpaceApplication.INSTANCE.getTrotterOrKingfisherReceiverName();
                        PreferenceStore.storeLastConnectedDeviceName(application.getBaseContext(), trotterReceiverName);
                        PreferenceStore.storeLastConnectionType(application.getBaseContext(), 1);
                        PreferenceStore.storeLastReceiverType(application.getBaseContext(),SpaceApplication.getTrotterReceiverType());
                    }
                    startService();
                }
            }
        }
    }

    /**
     * Starts the GPS service using the last connected device, then starts the correction service.
     */
    private void startService() {
        String lastConnectedDevice = PreferenceStore
                .getLastConnectedDevice(SpaceApplication.INSTANCE);

        // If no device was ever stored, it falls back to the serial-port interface.
        if (lastConnectedDevice == null)
            lastConnectedDevice = BluetoothSocketExt.serialPortInterface;
        application.startGpsServiceThroughIntent(lastConnectedDevice);

        try {
            // The calling thread pauses 200 ms between the two starts. If interrupted, it restores
            // the interrupt flag and proceeds at once.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // The correction service starts with the last successful connection parameters from
        // preferences.
        application.startCorrectionService(PreferenceStore.getLastSuccessfulConnectionParam(SpaceApplication.INSTANCE));
    }
}
