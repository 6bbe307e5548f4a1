/*
 * Each setUseHalfPole call binds to GpsService, sends the stored half-pole flag once connected,
 * then unbinds. Unlike the antenna height, the flag is sent whether it is true or false.
 */
package com.renveren.android.space.common;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.mobilemapper300.GpsService;

public class HalfPoleHandler  extends GpsServiceConnection{

    private static final String TAG = "HalfPoleHandler";

    public void setUseHalfPole()
    {
        bindService(SpaceApplication.INSTANCE);
    }

    @Override
    protected void handleOnServiceConnected(final GpsService gpsService) {
        boolean b = PreferenceStore.isUseHalfPole(SpaceApplication.INSTANCE);
        gpsService.setStatusUseHalfPole(b);
        unBindService(SpaceApplication.INSTANCE);
    }
}
