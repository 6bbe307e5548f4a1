/*
 * Each call to setAntennaHeight binds to GpsService; once connected, the stored antenna height is
 * sent to the service if it is above -1, and then the service is unbound, so every call is one
 * bind, apply and unbind cycle.
 */
package com.renveren.android.space.common;

import android.util.Log;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.mobilemapper300.GpsService;

public class AntennaHeightHandler extends GpsServiceConnection {

    private static final String TAG = "AntennaHeightHandler";

    public void setAntennaHeight() {
        // bind to GPS Service and re-apply setting
        bindService(SpaceApplication.INSTANCE);
    }

    @Override
    protected void handleOnServiceConnected(final GpsService gpsService) {
        double aHeight = PreferenceStore.getAntennaHeight(SpaceApplication.INSTANCE);
        // Heights of -1 or lower are not sent. DEF_ANTENNA_HEIGHT is -1.0, so a stored value equal
        // to that default leaves the service untouched.
        if (aHeight > -1) {
            Log.i(TAG, "setting Antenna height");
            gpsService.setAntennaHeight(aHeight);
        }
        unBindService(SpaceApplication.INSTANCE);
    }

}
