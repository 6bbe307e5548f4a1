/*
 * Restarts the correction service when a connectivity-change broadcast arrives. Nothing happens
 * unless the network is available and the last selected correction type is not SBAS, RTX L-band,
 * TRS L-band or none. Even then, it acts only if GpsService is running, the correction service is
 * not connected, and the application reports that a network change was requested. The restart
 * stops the correction service and starts it again with the last successful connection parameters.
 */
package com.renveren.android.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.GpsService;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * The initializer is always overwritten by the constructor argument, so a null argument leaves
     * the receiver inactive.
     */
    private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

    public NetworkReceiver(SpaceApplication spaceApplication){
        mSpaceApplication = spaceApplication;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"Received network change broadcast");

        // Losing the network does nothing here. Only broadcasts seen while a network is available
        // can trigger a restart.
        if (mSpaceApplication != null && Util.isNetworkAvailable(mSpaceApplication)) {

            int lastSelectedCorrectionType =
                    PreferenceStore.getLastSelectedCorrectionType(mSpaceApplication);

            // The four excluded selections skip the restart entirely.
            if(lastSelectedCorrectionType != Constants.SELECTED_SBAS &&
                    lastSelectedCorrectionType != Constants.SELECTED_RTX_LBAND &&
                    lastSelectedCorrectionType != Constants.SELECTED_TRS_LBAND &&
                    lastSelectedCorrectionType != Constants.SELECTED_NONE) {

                boolean isServiceRunning = Util.isServiceRunning(GpsService.class,
                        mSpaceApplication);

                boolean isNetworkChangeRequested = mSpaceApplication.isNetworkChangeRequested();

                Log.i(TAG,"Network Change Requested: " + isNetworkChangeRequested);
                /** if correction service is connected and network change is not requested, do not disconnect. */
                if (isServiceRunning && !mSpaceApplication.isCorrectionSerConnected() && isNetworkChangeRequested) {
                    Log.i(TAG,"attempting to stop correction service");
                    // The service is stopped before it is started, so the new start uses the
                    // stored last-successful parameters.
                    mSpaceApplication.stopCorrectionService();
                    Log.i(TAG,"attempting to start correction service");
                    mSpaceApplication.startCorrectionService(
                            PreferenceStore.getLastSuccessfulConnectionParam(mSpaceApplication));
                }
            }
        }
    }
}
