package com.renveren.android.space.activity;

import android.os.Bundle;
import android.util.Log;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;

/**
 * Started by GpsService, in a cleared task, when MMField stops the GPS. GPS is already stopped;
 * this resets what the exit from LauncherActivity resets and finishes, which closes the app.
 */
public class ExitActivityCommandMMField extends SpaceBaseActivity {

    private static final String TAG = "ExitActivityCommandMMField";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Exit requested by MMField");
        PreferenceStore.storeDeveloperOptionVisibility(this, false);
        PreferenceStore.storeServiceStartedFromDev(this, false);
        SpaceApplication.INSTANCE.setIsOrientationChanged(false);
        SpaceApplication.INSTANCE.clearNotification(Constants.NOTIFICATION_ID_LAUNCH);
        finish();
    }
}
