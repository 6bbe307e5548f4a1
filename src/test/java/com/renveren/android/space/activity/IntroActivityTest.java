/*
 * Runs the launch flow of IntroActivity under Robolectric: the splash fragment, then either the
 * EULA fragment or a started next activity. Before each test the permissions the splash asks for
 * are granted, because it goes on only with them. The splash ends after a real background delay,
 * so each test polls the main looper in real time through waitForSplashEnd before it inspects
 * fragments. showEula builds a fresh activity and returns the EULA fragment once it has replaced
 * the splash; the decline and accept tests click its buttons, and the later-start test stores an
 * accepted EULA first.
 */
package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.fragments.EulaFragment;
import com.renveren.android.space.fragments.SplashFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a user starts it: splash, then the EULA on the first run, then quick setup or the
 * launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * The Robolectric application of the current test; preferences stored through it are the ones
     * the activities read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the splash goes on only with the permissions it asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The splash waits SPLASH_DELAY on a background thread and then posts its result to the main
     * looper; this runs the main looper until the EULA shows or the activity finishes.
     */
    private void waitForSplashEnd(IntroActivity activity) throws InterruptedException {
        // Deadline of the splash delay plus 10000 ms of slack; when it passes the loop simply
        // stops, and the assertions that follow fail.
        long end = System.currentTimeMillis() + SplashFragment.SPLASH_DELAY + 10000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()
                && activity.getSupportFragmentManager().findFragmentByTag(IntroActivity.FRAGMENT_TAG_EULA) == null) {
            // A real sleep lets the background thread's delay pass; only after that does idling
            // find the posted result to run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EulaFragment showEula() throws InterruptedException {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Fragment splash = activity.getSupportFragmentManager().findFragmentByTag(IntroActivity.FRAGMENT_TAG_SPLASH);
        assertNotNull(splash);
        // Checks that the splash view was inflated, using its version text view as the marker.
        assertNotNull(splash.getView().findViewById(R.id.txtView_version));

        waitForSplashEnd(activity);
        EulaFragment eula = (EulaFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IntroActivity.FRAGMENT_TAG_EULA);
        assertNotNull("EULA shown after the splash", eula);
        // The EULA replaces the splash rather than being added over it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(IntroActivity.FRAGMENT_TAG_SPLASH));
        return eula;
    }

    @Test
    public void firstRunDeclineFinishes() throws Exception {
        // the EULA gate is the only way in: the launcher intent finds IntroActivity alone
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        // Exactly one activity of this package answers the MAIN/LAUNCHER intent, and the next line
        // requires it to be IntroActivity.
        assertEquals(1, launchers.size());
        assertEquals(IntroActivity.class.getName(), launchers.get(0).activityInfo.name);

        EulaFragment eula = showEula();
        IntroActivity activity = (IntroActivity) eula.getActivity();

        eula.getView().findViewById(R.id.btn_eula_decline).performClick();

        assertTrue(activity.isFinishing());
        // Declining starts no activity and leaves the EULA flag unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceStore.hasEULAShownBefore(app));
    }

    @Test
    public void firstRunAcceptOpensQuickSetup() throws Exception {
        EulaFragment eula = showEula();
        IntroActivity activity = (IntroActivity) eula.getActivity();

        eula.getView().findViewById(R.id.btn_eula_accept).performClick();

        assertTrue(PreferenceStore.hasEULAShownBefore(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartOpensLauncher() throws Exception {
        // Both preferences are stored before the activity is built, so the flow starts as it would
        // for a user who has already accepted.
        PreferenceStore.storeEulaAccepted(app, true);
        PreferenceStore.storeQuickSetupStatus(app, 0);

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitForSplashEnd(activity);

        assertTrue(activity.isFinishing());
        // No EULA fragment may be left behind once the launcher has started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(IntroActivity.FRAGMENT_TAG_EULA));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
