package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ListFragment;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.modal.ListViewHolder;
import com.renveren.mobilemapper300.BluetoothSocketExt;
import com.renveren.mobilemapper300.GpsService;
import com.teltelio.sbas.GNSSJni;

import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReceiverStandIn;

/**
 * The built-in receiver of a Trotter handheld: the app sees the handheld from its build, takes the
 * serial port, and GNSSJni reaches the receiver through the GnssStatus stand-in (stubs/native),
 * whose port the stand-in receiver serves.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialReceiverTest {

    private static final String PORT = "GnssStatus./dev/ttyHSL3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Stays null until the service is built. waitFor is first called with this null value, and the
     * finally block checks for it.
     */
    private ServiceController<GpsService> service;

    @Test
    public void trotterPositionReachesTheLauncherAndOutlivesABaudRateChange() throws Exception {
        // Saved so the finally block can restore the static field, which other tests in the same
        // JVM also see.
        String display = Build.DISPLAY;
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "SP20.1.2");
        ReceiverStandIn mb2 = new ReceiverStandIn("MB2");
        mb2.setFix(new ReceiverStandIn.Fix(47.3769, 8.5417, 408.0, 1));
        // Inside the TemporaryFolder, so the socket file is removed after the test.
        Path socket = folder.getRoot().toPath().resolve("ttyHSL3");
        mb2.serve(socket);
        // The path must be published before the app starts, because the intro screen takes the
        // serial port right away.
        System.setProperty(PORT, socket.toString());
        try {
            app = ConnectedReceiver.app();
            // Granting storage and location permissions up front keeps the intro screen from
            // stopping at permission requests.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Mock location is allowed for the app's uid and package.
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                    .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            // An accepted EULA lets the intro screen go straight on.
            PreferenceStore.storeEulaAccepted(app, true);

            // the first start on the handheld skips quick setup and takes its serial port
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // Waits up to 10000 ms for the intro screen to finish. The service is still null at
            // this point.
            assertTrue(ConnectedReceiver.waitFor(service, intro::isFinishing, 10000));
            assertEquals(LauncherActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            assertEquals(BluetoothSocketExt.serialPortInterface, PreferenceStore.getLastConnectedDevice(app));

            // Robolectric runs no started service by itself: the test runs GpsService, and lists it
            // as running once the app has started it, which ends the app's wait for it
            service = Robolectric.buildService(GpsService.class).create();
            ComponentName name = new ComponentName(app, GpsService.class);
            // A bind to GpsService from the app receives the binder of the service the test
            // created.
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent(app, GpsService.class)));
            // Polls every 10 ms (10000000 ns) until the app has started a service. It then lists
            // GpsService as running, which ends the app's wait for it.
            Thread lister = new Thread(() -> {
                while (shadowOf(app).peekNextStartedService() == null)
                    LockSupport.parkNanos(10000000);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = name;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            });
            // A daemon thread cannot keep the JVM alive if the app never starts the service.
            lister.setDaemon(true);
            lister.start();
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Looks the position page up by the tag that a FragmentPagerAdapter gives the fragment
            // at page 1 of the pager.
            ListFragment position = (ListFragment) launcher.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");

            // Passes once row 1 shows 47.3769 formatted as the app formats latitudes, within 30000
            // ms.
            assertTrue("position shown", ConnectedReceiver.waitFor(service, () -> latitude(position).equals(Util.formatLatitude(47.3769, launcher)), 30000));
            // The first row shows SP20, the start of the DISPLAY value set above.
            assertEquals("SP20", ((ListViewHolder) position.getListAdapter().getItem(0)).getSecondaryText1());

            // back at the default rate (as after a firmware upload): the port is closed and opened again
            app.startService(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_SET_DEFAULT_BAUD_RATE_MB2));
            // The reset must close the port before the test moves on.
            assertTrue(ConnectedReceiver.waitFor(service, () -> !GNSSJni.isOpen(), 10000));
            // The fix changes only after the port is closed, so seeing 47.5 proves that data
            // arrived through the reopened port.
            mb2.setFix(new ReceiverStandIn.Fix(47.5, 8.5417, 408.0, 1));
            assertTrue("position after reopening", ConnectedReceiver.waitFor(service, () -> latitude(position).equals(Util.formatLatitude(47.5, launcher)), 15000));
            assertTrue(mb2.commands().contains("$PASHS,PRT,A,9"));
        } finally {
            // The service is null if the test failed before building it.
            if (service != null)
                service.destroy();
            // Stops serving the socket even when an assertion failed.
            mb2.stop();
            System.clearProperty(PORT);
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }
    }

    /**
     * Returns the second row's text, or "" while the list has fewer than two rows, so a polled
     * comparison simply fails until the position row exists.
     */
    private static String latitude(ListFragment position) {
        if (position.getListAdapter().getCount() < 2)
            return "";
        return ((ListViewHolder) position.getListAdapter().getItem(1)).getSecondaryText1();
    }
}
