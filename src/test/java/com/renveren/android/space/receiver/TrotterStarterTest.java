/*
 * Drives GpsService's onStartCommand directly with third-party commands and checks from the
 * application shadow which activities and services get started. command wraps a number in the
 * EXTRA_COMMAND extra, passes flags 0 and start id 1, and idles the main looper so posted work
 * finishes before any check. The preferences stored before a start decide the outcome: without
 * EULA acceptance only IntroActivity opens. With a remembered receiver and stored connection,
 * three service intents follow in a fixed order. The stop command makes the service stop itself
 * and launches an exit activity that clears the running notification.
 */
package com.renveren.android.space.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.ExitActivityCommandMMField;
import com.renveren.android.space.activity.IntroActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.mobilemapper300.GpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A third-party app starts the app through GpsService command 37 and stops it with command 40.
 */
@RunWith(RobolectricTestRunner.class)
public class TrotterStarterTest {

    private Application app;
    private ServiceController<GpsService> service;

    @Before
    public void setUp() {
        app = ConnectedReceiver.app();
        // Only create() runs; commands then go straight into onStartCommand through command()
        // instead of through startService.
        service = Robolectric.buildService(GpsService.class).create();
    }

    private void command(int command) {
        service.get().onStartCommand(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, command), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beforeTheEulaIsAcceptedOpensIntro() {
        // Nothing is stored in the preferences for this test, so the EULA counts as not accepted.
        command(GpsService.COMMAND_THIRD_PARTY_START);

        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // A null next started service shows that no service intent went out alongside the intro
        // screen.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startsTheReceiverAndTheCorrection() {
        PreferenceStore.storeEulaAccepted(app, true);
        PreferenceStore.storeLastConnectedDevice(app, ConnectedReceiver.ADDRESS);
        PreferenceStore.storeLastReceiverType(app, "SP80");
        // Correction type 2 is stored together with a connection param that has only a hostname
        // and a port and no mountpoint.
        PreferenceStore.storeSelectedCorrectionType(app, 2);
        CorrectionServerCredentialsParam directIp = new CorrectionServerCredentialsParam();
        directIp.setHostname("127.0.0.1");
        directIp.setPort("9000");
        PreferenceStore.storeLastSuccessfulConnectionParam(app, directIp);

        command(GpsService.COMMAND_THIRD_PARTY_START);

        // Started services are read from a queue in order: GPS start with the remembered address,
        // then SBAS, then RTCM with the stored host.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GpsService.COMMAND_START_GPS, start.getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals(ConnectedReceiver.ADDRESS, start.getStringExtra(GpsService.EXTRA_BLUETOOTH_ADDRESS));
        // Reading the queue again consumes the second intent, so the order of these reads is part
        // of what is asserted.
        assertEquals(GpsService.COMMAND_ENABLE_SBAS, shadowOf(app).getNextStartedService().getIntExtra(GpsService.EXTRA_COMMAND, 0));
        Intent correction = shadowOf(app).getNextStartedService();
        assertEquals(GpsService.COMMAND_START_RTCM, correction.getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals("127.0.0.1", correction.getStringExtra(GpsService.EXTRA_IP_ADDRESS));
    }

    @Test
    public void stopCommandStopsAndClosesTheApp() {
        // Posts notification 304 first so the stop command can be seen removing it.
        SpaceApplication.INSTANCE.sendNotificationWithoutRunActivity(R.string.app_name, R.string.app_name, R.drawable.ic_transparent_logo);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(304));

        command(GpsService.COMMAND_STOP_GPS_MMFIELD);

        // The service must have called stopSelf on itself, and the exit activity must be launched.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivityCommandMMField.class.getName(), exit.getComponent().getClassName());
        // Building the exit activity with the launched intent runs its onCreate, after which it
        // has to be finishing already.
        ExitActivityCommandMMField activity = Robolectric.buildActivity(ExitActivityCommandMMField.class, exit).setup().get();
        assertTrue(activity.isFinishing());
        // Notification 304 is gone once the exit activity has run.
        assertNull("running notification gone", shadowOf(notifications).getNotification(304));
    }
}
