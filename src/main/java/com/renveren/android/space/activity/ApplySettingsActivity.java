/*
 * Shows a progress screen for about four seconds, then opens LauncherActivity and finishes. Time
 * already spent on screen is summed across pauses in mElapsedTime and saved in the instance state,
 * so each resume schedules only the rest of the four seconds. onPause cancels the pending step,
 * and back presses are swallowed so the screen cannot be left early.
 */
package com.renveren.android.space.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;

public class ApplySettingsActivity extends SpaceBaseActivity {

    private static final String TAG = "ApplySettingsActivity";

    private ActionBar actionBar;
    private boolean isStartNextActivity = false;

    /**
     * Milliseconds shown so far, summed over earlier resumed periods; -1 means none has been
     * counted yet.
     */
    private long mElapsedTime = -1;
    private long mStartTime = -1;
    private long mEndTime = -1;
    private static final String ELAPSED_TIME = "ELAPSED_TIME";
    private Handler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_settings);
        Log.i(TAG, "Showing progress indication for apply settings");


        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(SpaceApplication.INSTANCE.applylogo());

        if (savedInstanceState != null) {
            // Restores the time already shown before recreation, for example after rotation, so
            // the countdown does not restart from four seconds.
            long startTime = savedInstanceState.getLong(ELAPSED_TIME);
            mElapsedTime = startTime;
        }

        if (mEndTime != -1 && mStartTime != -1)
            mElapsedTime = mEndTime - mStartTime;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Arms the guard that startNextPage checks; onPause clears it so a run that escapes the
        // cancel cannot launch the next screen while paused.
        isStartNextActivity = true;

        final Runnable showNextPage = new Runnable() {
            @Override
            public void run() {
                startNextPage();
            }
        };

        eventHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

            }
        };

        //Timer for 4 seconds
        final long NEXT_PAGE_TIME = (1000 * 4);
        // Example: after a pause at 1500 ms, mElapsedTime is 1500, so the next resume posts with a
        // 2500 ms delay.
        if (mElapsedTime == -1) {
            eventHandler.postDelayed(showNextPage, NEXT_PAGE_TIME);
        } else {
            eventHandler.postDelayed(showNextPage, NEXT_PAGE_TIME - mElapsedTime);
        }
        // Start of this resumed period; onPause subtracts it from the pause time to add the period
        // to mElapsedTime.
        mStartTime = System.currentTimeMillis();

    }

    private void startNextPage() {
        Log.i(TAG, "Is launched Next Activity" + isStartNextActivity);
        if (isStartNextActivity) {
            Log.i(TAG, "Moving to next activity from ApplySettingsActivity");
            Intent intentExit = new Intent(this, LauncherActivity.class);
            startActivity(intentExit);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ELAPSED_TIME, mElapsedTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStartNextActivity = false;
        // Passing null removes every pending callback and message on this handler, including the
        // showNextPage runnable.
        eventHandler.removeCallbacksAndMessages(null);
        mEndTime = System.currentTimeMillis();
        // -1 counts as 0 here, so the first pause records just this period and later pauses add to
        // the total.
        mElapsedTime = (mElapsedTime == -1 ? 0 : mElapsedTime) + mEndTime - mStartTime;
    }

    /**
     * Empty override, so the back key does nothing during the progress screen.
     */
    @Override
    public void onBackPressed() {

    }
}
