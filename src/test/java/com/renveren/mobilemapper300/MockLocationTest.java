/*
 * Checks both paths the app takes depending on whether it is the mock-location app. When it is,
 * fixes from a connected SP60 reach LocationManager's GPS provider, through TestProviderShadow
 * turning test-provider locations into simulated ones. When it is not, LauncherActivity shows a
 * prompt whose positive button opens the developer settings. Once the permission is granted and
 * the launcher comes back to the front, it starts GpsService with the stored device address. The
 * mock-location state is set through the shadow AppOpsManager for the app's own uid and package,
 * so each test chooses it explicitly.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.LauncherActivity;
import com.renveren.android.space.common.PreferenceStore;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ReceiverStandIn;

/**
 * The fixes reach Android's location manager through GpsService's test provider while the app is
 * the mock-location app; while it is not, LauncherActivity asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProviderShadow.class)
public class MockLocationTest {

    /**
     * MODE_ERRORED stands for refusal and MODE_ALLOWED for grant. The app op is keyed on this
     * process's uid and package name.
     */
    private static void setMockLocationApp(Application app, boolean allowed) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void eachFixReachesTheGpsProvider() throws Exception {
        Application app = ConnectedReceiver.app();
        setMockLocationApp(app, true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // try-with-resources closes the link even when an assertion fails.
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP60"), "SP60")) {
            link.receiver.setFix(new ReceiverStandIn.Fix(52.5163, 13.3777, 34.0, 2));
            // Waits up to 10 seconds for the first fix to appear as the provider's last known
            // location.
            assertTrue(link.waitFor(() -> locations.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null, 10000));
            link.receiver.setFix(new ReceiverStandIn.Fix(52.5170, 13.3780, 35.0, 2));

            // 52.5169 lies between the two latitudes, 52.5163 and 52.5170, so only the second fix
            // can pass this condition.
            assertTrue("the next fix follows", link.waitFor(() -> locations.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER).getLatitude() > 52.5169, 10000));
            Location last = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The longitude of the second fix confirms that the whole location was replaced, not
            // only the latitude.
            assertEquals(13.3780, last.getLongitude(), 1e-6);
        }
    }

    @Test
    public void launcherAsksForMockLocationAndStartsTheReceiverOnceGiven() {
        Application app = ConnectedReceiver.app();
        // Grants the storage and location permissions before the launcher is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceStore.storeLastConnectedDevice(app, ConnectedReceiver.ADDRESS);
        setMockLocationApp(app, false);

        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Runs the work queued on the main looper, so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(app.getString(R.string.requires_mock_location_access_please_enable_it_in_developer_options),
                shadowOf(prompt).getMessage().toString());

        // The positive button leads to the developer settings action checked below.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(launcher.get()).getNextStartedActivity().getAction());

        // made the mock-location app in the developer options; GpsService runs, bound by the launcher
        setMockLocationApp(app, true);
        ActivityManager.RunningServiceInfo bound = new ActivityManager.RunningServiceInfo();
        bound.service = new ComponentName(app, GpsService.class);
        // The shadow ActivityManager now reports GpsService among the running services.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(bound));
        // Takes the launcher through stop, restart and resume, so its start-up checks run again
        // with mock location allowed.
        launcher.pause().stop().restart().start().resume();

        Intent start;
        // Started-service intents without a command extra are skipped until the first one that has
        // one.
        do {    // past the launcher's bindService intents
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra(GpsService.EXTRA_COMMAND));
        assertEquals(GpsService.COMMAND_START_GPS, start.getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals(ConnectedReceiver.ADDRESS, start.getStringExtra(GpsService.EXTRA_BLUETOOTH_ADDRESS));
    }
}
