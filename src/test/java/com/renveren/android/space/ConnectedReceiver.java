package com.renveren.android.space;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.mobilemapper300.GpsService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ReceiverStandIn;

/**
 * The app connected to a stand-in receiver the way the app does it: the receiver is the last
 * connected device, SpaceApplication starts GpsService with it, and the commands the app then
 * starts or binds GpsService with go to that one service (Robolectric runs no started service by
 * itself).
 */
public class ConnectedReceiver implements AutoCloseable {

    public static final String ADDRESS = "00:11:22:33:44:66";

    public final ReceiverStandIn receiver;
    private final Application app;
    private final ServiceController<GpsService> service;
    private static int startId = 1;
    private boolean exited;

    /**
     * The current Application as SpaceApplication.INSTANCE, which keeps the first one it is given
     * while Robolectric makes a new one for every test.
     */
    public static Application app() {
        SpaceApplication.INSTANCE = (SpaceApplication) RuntimeEnvironment.getApplication();
        return SpaceApplication.INSTANCE;
    }

    /** The message of the alert shown last, or null if none is showing. */
    public static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Connects, and returns once the app has the model and the setup commands have been sent. */
    public ConnectedReceiver(ReceiverStandIn receiver, String model) throws Exception {
        this(receiver, model, null);
    }

    /**
     * With found, the device the app has been shown and picked: the app stores it and starts
     * GpsService itself, after its own delay; commands it sends before that find no service.
     */
    public ConnectedReceiver(ReceiverStandIn receiver, String model, BluetoothDevice found) throws Exception {
        this.receiver = receiver;
        app = app();
        Intent start;
        if (found == null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
            receiver.attach(device);
            PreferenceStore.storeLastConnectedDevice(app, ADDRESS);
            PreferenceStore.storeLastConnectedDeviceName(app, model + " stand-in");
            SpaceApplication.INSTANCE.startGpsServiceThroughIntent(ADDRESS);
            start = shadowOf(app).getNextStartedService();
        } else {
            receiver.attach(found);
            start = awaitStart(30000);
        }
        service = Robolectric.buildService(GpsService.class, start).create();
        running(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class), service.get().onBind(start));
        service.get().onStartCommand(start, 0, startId++);
        assertTrue("receiver connected", waitFor(() -> SpaceApplication.INSTANCE.isConnected()
                && model.equals(PreferenceStore.getLastReceiverType(app))
                && sent("$PASHS,ATM,ATR"), 20000));
    }

    private Intent awaitStart(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            else if (intent.getIntExtra(GpsService.EXTRA_COMMAND, 0) == GpsService.COMMAND_START_GPS)
                return intent;
        }
        throw new AssertionError("GpsService not started");
    }

    /** What ActivityManager reports, which Util.isServiceRunning (and the app's wait for it) reads. */
    private void running(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, GpsService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    public GpsService service() {
        return service.get();
    }

    /** Whether the receiver has been sent a command starting with prefix. */
    public boolean sent(String prefix) {
        for (String command : receiver.commands())
            if (command.startsWith(prefix))
                return true;
        return false;
    }

    /** The commands the receiver got after the first `from` of them. */
    public List<String> commandsSince(int from) {
        List<String> all = receiver.commands();
        return all.subList(from, all.size());
    }

    /**
     * Hands GpsService the commands the app has started it with and runs the main looper, with its
     * clock following real time, until the condition holds or timeoutMs has passed.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        return waitFor(service, condition, timeoutMs);
    }

    /**
     * The same for a GpsService a test runs itself; while service is null, what the app starts
     * stays queued.
     */
    public static boolean waitFor(ServiceController<GpsService> service, BooleanSupplier condition, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            deliver(service);
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs for ms, handing GpsService its commands on the way. */
    public void idle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    private static void deliver(ServiceController<GpsService> service) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while (service != null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GpsService.class.getName().equals(intent.getComponent().getClassName()))
                service.get().onStartCommand(intent, 0, startId++);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stops GpsService as the app does on exit and gives the receiver time to take what it sent. */
    public void exit() throws InterruptedException {
        if (!exited)
            service.destroy();
        exited = true;
        Thread.sleep(300);
    }

    @Override
    public void close() throws Exception {
        exit();
        receiver.stop();
    }
}
