/*
 * Entry screen that shows a splash fragment and, when needed, a EULA fragment, then starts either
 * QuickSetupActivity or LauncherActivity and finishes. The splash fragment reports back through
 * onSplashInitializationsDone, which chooses between the EULA and moving on. The EULA fragment
 * reports through onEulaAccepted or onEulaDeclined. The tag of the fragment on screen is kept in
 * mCurrentFragment and in the saved state, so a recreated activity does not add a second splash. A
 * permission result either continues the same flow or, when a dangerous permission is missing,
 * resets app state and finishes.
 */
package com.renveren.android.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.fragments.EulaFragment;
import com.renveren.android.space.fragments.SplashFragment;
import com.renveren.mobilemapper300.BluetoothSocketExt;

/**
 * Manages the splash and EULA fragments.
 */
public class IntroActivity extends SpaceBaseActivity
        implements SplashFragment.ISplashFragment, EulaFragment.IEulaFragment {


    private static final String TAG = "IntroActivity";
    /**
     * Tags for fragments in the intro_frame container; mCurrentFragment holds one of them.
     */
    public static final String FRAGMENT_TAG_SPLASH = "TAG_SPLASH";
    public static final String FRAGMENT_TAG_EULA = "TAG_EULA";

    /**
     * Fragments
     */
    private SplashFragment mSplashFragment = null;
    private EulaFragment mEulaFragment = null;

    /**
     * Set once the splash reports its initialization done.
     */
    protected boolean mShouldExitSplash = false;
    private String mCurrentFragment = null;

    /**
     * onSplashInitializationsDone goes on only while this is false.
     */
    private boolean backPressed = false;

    /**
     * Cached singleton used by onRequestPermissionsResult.
     */
    private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;

    /**
     * Invoked at when Back Button is Pressed .
     */
    @Override
    public void onBackPressed() {

        // Only logs and does not call super, so the back key cannot leave the splash or the EULA.
        Log.i("splash", "backpressed = true");
    }

    /**
     * Initializes activity UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate Test");

        if (savedInstanceState != null) {
            // A saved tag means the fragment manager is restoring the earlier fragment, so
            // showSplash below is skipped.
            mCurrentFragment = savedInstanceState.getString("CURRENT_FRAGMENT_TAG");
        }
        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            // so just quietly finish and go away, dropping the user back into the activity
            // at the top of the stack (ie. the last state of this task)
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Only a launcher start (MAIN action with LAUNCHER category) on top of an existing
            // task is dropped; other intents that open a non-root instance continue normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.i(TAG, "Splash Activity is not the root.  Finishing Splash Activity finishing duplicate instance");
                finish();
                return;
            }
        }
        setContentView(R.layout.intro);
        if (mCurrentFragment == null) {
            showSplash();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart Test");

    }

    /**
     * Invoked when the EULA is accepted.
     */
    @Override
    public void onEulaAccepted() {
        // The acceptance is stored before proceedToNextActivity finishes this activity.
        PreferenceStore.storeEulaAccepted(this, true);
        proceedToNextActivity();
    }

    @Override
    public void onEulaDeclined() {
        //The EULA was declined.
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_FRAGMENT_TAG", mCurrentFragment);
    }

    @Override
    public void onSplashInitializationsDone() {
        mShouldExitSplash = true;

        Log.i(TAG, "checking condition backpressed = " + backPressed);
        if (!backPressed) {
            // The EULA is shown whenever the show_eula_version_changed resource is true or
            // PreferenceStore says it was never shown; otherwise the next activity opens directly.
            if (getResources().getBoolean(R.bool.show_eula_version_changed) ||
                    !PreferenceStore.hasEULAShownBefore(this)) {
                showEULA();
            } else {
                proceedToNextActivity();
            }
        }
    }

    /**
     * Starts next activity.
     */
    private void proceedToNextActivity() {
        //Start main activity
        Intent intentExit = null;
        boolean isUsedTrotterOrKingFisher = SpaceApplication.INSTANCE.isUsedTrotterOrKingfisher();

        // Routing: if quick setup has not started and isUsedTrotterOrKingfisher is false, go to
        // QuickSetupActivity. If quick setup has not started and it is true, go to
        // LauncherActivity with preset preferences. Any other quick setup status goes to
        // LauncherActivity.
        if (PreferenceStore.getQuickSetupStatus(this) == Constants.QUICK_SETUP_NOT_STARTED) {
            if (!isUsedTrotterOrKingFisher) {

                //will be called on first time
                intentExit = new Intent(this, QuickSetupActivity.class);
            } else {

                //Shows launcher activity
                intentExit = new Intent(this, LauncherActivity.class);


                // These writes mark quick setup as skipped and preset the device, correction type,
                // receiver and pole preferences in place of the quick setup screen.
                PreferenceStore.storeLastConnectedDevice(this, BluetoothSocketExt.serialPortInterface);
                PreferenceStore.storeQuickSetupStatus(this, Constants.QUICK_SETUP_SKIPPED);
                PreferenceStore.storeSelectedCorrectionType(this, Constants.SELECTED_SBAS);
                PreferenceStore.storeLastSelectedCorrectionType(this, Constants.SELECTED_SBAS);
                PreferenceStore.storeLastConnectedDeviceName(this, SpaceApplication.INSTANCE.getTrotterOrKingfisherReceiverName());
                PreferenceStore.storeLastConnectionType(this, 1);
                PreferenceStore.storeLastReceiverType(this, SpaceApplication.getTrotterReceiverType());

                PreferenceStore.storeDisableNmeaOutputExit(this, false);
                PreferenceStore.storeUseHalfPole(this, true);

            }
        } else {

            //usual case
            intentExit = new Intent(this, LauncherActivity.class);

            // Even after quick setup, the last device details are rewritten on every start while
            // isUsedTrotterOrKingfisher is true.
            if (isUsedTrotterOrKingFisher) {

                PreferenceStore.storeLastConnectedDevice(this, BluetoothSocketExt.serialPortInterface);
                PreferenceStore.storeLastConnectedDeviceName(this, SpaceApplication.INSTANCE.getTrotterOrKingfisherReceiverName());
                PreferenceStore.storeLastConnectionType(this, 1);
                PreferenceStore.storeLastReceiverType(this, SpaceApplication.getTrotterReceiverType());
            }


        }
        // Finishing removes the intro from the back stack, so back from the next screen does not
        // return here.
        startActivity(intentExit);
        finish();


    }

    /**
     * Displays EULA fragment
     */
    private void showEULA() {
        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        mEulaFragment = new EulaFragment();
        // replace removes the splash fragment from intro_frame as the EULA goes in.
        fragmentTransaction.replace(R.id.intro_frame, mEulaFragment,
                FRAGMENT_TAG_EULA);
        mCurrentFragment = FRAGMENT_TAG_EULA;
        // commitAllowingStateLoss lets the swap happen even if the callback arrives after
        // onSaveInstanceState, at the cost of losing the change if the activity is then recreated.
        fragmentTransaction.commitAllowingStateLoss();
        Log.i(TAG, "Showing EULA");
    }

    /**
     * Displays Splash fragment
     */
    private void showSplash() {
        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        mSplashFragment = new SplashFragment();
        // add is enough here because showSplash runs only when no fragment tag was restored.
        fragmentTransaction.add(R.id.intro_frame, mSplashFragment,
                FRAGMENT_TAG_SPLASH);
        mCurrentFragment = FRAGMENT_TAG_SPLASH;
        fragmentTransaction.commitAllowingStateLoss();
        Log.i(TAG, "Showing Splash");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any dangerous permission is missing, GPS, the developer option flags, the orientation
        // flag and the launch notification are reset before finishing. With all granted, the flow
        // continues as if the splash had just finished.
        if (!Util.isHaveAllGrantsDangerousPermissions(this)) {
            Log.d(TAG, " Exit from permissions");
            mSpaceApplication.stopGps();
            PreferenceStore.storeDeveloperOptionVisibility(this, false);
            PreferenceStore.storeServiceStartedFromDev(this, false);
            mSpaceApplication.setIsOrientationChanged(false);
            mSpaceApplication.clearNotification(Constants.NOTIFICATION_ID_LAUNCH);
            finish();
        } else {
            //continue the process
            this.onSplashInitializationsDone();
        }
    }

}
