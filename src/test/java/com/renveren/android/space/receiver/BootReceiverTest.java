/*
 * Tests BootReceiver with preferences seeded in setUp as though an SP80 receiver and an NTRIP
 * caster had been used with auto-start on. The main test runs onReceive on a background thread,
 * because it blocks until ActivityManager lists GpsService. The test polls for the first start
 * intent, creates the service and lists it as running, then expects the thread to end and exactly
 * two more starts: SBAS, then RTCM with the stored host and mount point. Finally it feeds the
 * first intent to the service and waits for the receiver to connect. The other tests cover a
 * denied mock-location mode, which yields only a notification, and a wait that ends without the
 * service being listed or by interrupt.
 */
package com.renveren.android.space.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.mobilemapper300.GpsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.ReceiverStandIn;

/**
 * BOOT_COMPLETED with auto-start on, after the app has been used with a receiver and an NTRIP
 * caster: GpsService starts with that receiver, then the last successful correction.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * The application is shared by setUp and each test; ConnectedReceiver.app() supplies it.
     */
    private Application app;

    /**
     * Each test starts from these stored values; the caster parameters are the ones the RTCM start
     * intent must carry.
     */
    @Before
    public void setUp() {
        app = ConnectedReceiver.app();
        PreferenceStore.storeCorrectionServiceAutoStart(app, true);
        PreferenceStore.storeQuickSetupStatus(app, 0);
        PreferenceStore.storeLastConnectedDevice(app, ConnectedReceiver.ADDRESS);
        PreferenceStore.storeLastConnectedDeviceName(app, "SP80 stand-in");
        PreferenceStore.storeLastReceiverType(app, "SP80");
        PreferenceStore.storeSelectedCorrectionType(app, 0);
        CorrectionServerCredentialsParam caster = new CorrectionServerCredentialsParam();
        caster.setHostname("127.0.0.1");
        caster.setPort("2101");
        caster.setMountpoint("MNT1");
        caster.setUsername("user");
        caster.setPassword("pass");
        PreferenceStore.storeLastSuccessfulConnectionParam(app, caster);
    }

    @Test
    public void startsTheLastReceiverThenTheLastCorrection() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("SP80");
        // The receiver model is attached to the Bluetooth device at the same address that setUp
        // stores as the last connected device.
        receiver.attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ConnectedReceiver.ADDRESS));
        // onReceive waits until the system lists GpsService as running
        Thread boot = new Thread(() -> new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // A daemon thread cannot keep the JVM alive if onReceive never returns.
        boot.setDaemon(true);
        boot.start();
        Intent start = null;
        // Polls up to 100 times at 20 ms, about 2 seconds, for the first service start.
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(20);
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        assertEquals(GpsService.COMMAND_START_GPS, start.getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals(ConnectedReceiver.ADDRESS, start.getStringExtra(GpsService.EXTRA_BLUETOOTH_ADDRESS));
        // The service is built and created from that intent, but onStartCommand is held back until
        // after the boot checks.
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, start).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GpsService.class);
        // Listing GpsService as running is what lets the waiting onReceive go on.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // onReceive must return within 5 seconds once the service is listed.
        boot.join(5000);
        assertFalse(boot.isAlive());

        List<Intent> then = new ArrayList<>();
        Intent next;
        // Drains every start queued after the first one, in order.
        while ((next = shadowOf(app).getNextStartedService()) != null)
            then.add(next);
        // SBAS on (its default), then the caster
        assertEquals(2, then.size());
        assertEquals(GpsService.COMMAND_ENABLE_SBAS, then.get(0).getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals(GpsService.COMMAND_START_RTCM, then.get(1).getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertEquals("127.0.0.1", then.get(1).getStringExtra(GpsService.EXTRA_IP_ADDRESS));
        assertEquals("MNT1", then.get(1).getStringExtra(GpsService.EXTRA_NTRIP_MOUNT_POINT));

        try {
            // The original start intent is delivered now, and the main looper is idled every 20
            // ms, for up to 20 seconds, so posted connection work can run.
            service.get().onStartCommand(start, 0, 1);
            long end = System.currentTimeMillis() + 20000;
            while (!SpaceApplication.INSTANCE.isConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("receiver connected", SpaceApplication.INSTANCE.isConnected());
            // The RID query is sent to the receiver once it is connected.
            assertTrue(receiver.commands().contains("$PASHQ,RID"));
        } finally {
            // Destroying the service and stopping the receiver in finally keeps a failed assertion
            // from leaving them running.
            service.destroy();
            receiver.stop();
        }
    }

    @Test
    public void withoutMockLocationOnlyNotifies() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting the mock-location op to MODE_ERRORED for this app's uid makes the app appear
        // without mock-location access.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        // Here the intent goes out as a broadcast, and the main looper is idled to deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(303);
        assertNotNull(alert);
        assertEquals(app.getString(R.string.requires_mock_location_access_please_enable_it_in_developer_options),
                shadowOf(alert).getContentText().toString());
        // Nothing is started when mock location is denied.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aServiceThatIsNotListedAsRunningEndsTheWaitWithoutACorrection() throws Exception {
        // the system never lists GpsService as running
        Thread boot = new Thread(() -> new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        boot.setDaemon(true);
        boot.start();
        // Since GpsService is never listed, onReceive must stop waiting on its own within 10
        // seconds, after starting only the GPS.
        boot.join(10000);
        assertFalse(boot.isAlive());
        assertEquals(GpsService.COMMAND_START_GPS, shadowOf(app).getNextStartedService().getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertNull(shadowOf(app).getNextStartedService());

        // nor does an interrupted wait go on
        boot = new Thread(() -> new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        boot.setDaemon(true);
        boot.start();
        // peekNextStartedService waits for the start without removing it, so the interrupt comes
        // only after the service start was requested.
        while (shadowOf(app).peekNextStartedService() == null)
            Thread.sleep(10);
        boot.interrupt();
        // An interrupted wait must end within 1.5 seconds, again with no start beyond START_GPS.
        boot.join(1500);
        assertFalse(boot.isAlive());
        assertEquals(GpsService.COMMAND_START_GPS, shadowOf(app).getNextStartedService().getIntExtra(GpsService.EXTRA_COMMAND, 0));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
