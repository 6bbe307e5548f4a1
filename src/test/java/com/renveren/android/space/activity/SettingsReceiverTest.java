/*
 * Drives Settings → Receiver with Robolectric. openReceiverScreen enables Bluetooth, opens
 * Settings and taps the Receiver row. The first test reuses QuickSetupReceiverTest's discover and
 * tapTheOnlyDevice and connects a ConnectedReceiver. It waits for the Disconnect button, checks
 * the stored device name and type, then disconnects and checks the cleared list, message,
 * preferences and stopped GpsService. The second test taps an unpaired receiver, pauses and
 * resumes the screen, destroys it and runs five seconds of pending main-looper work.
 */
package com.renveren.android.space.activity;

import static com.renveren.android.space.activity.QuickSetupReceiverTest.discover;
import static com.renveren.android.space.activity.QuickSetupReceiverTest.tapTheOnlyDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/** Settings → Receiver: a receiver found is connected, then disconnected. */
@RunWith(RobolectricTestRunner.class)
public class SettingsReceiverTest {

    /** Settings opened with Bluetooth on, and its Receiver row tapped. */
    private static ActivityController<SettingsActivity> openReceiverScreen() {
        // Bluetooth must be on before the screen opens, because discover asserts that discovery
        // has started.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.layout_receiver).performClick();
        // Runs the work queued by the tap, such as the screen change, before the caller looks up
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void receiverIsConnectedThenDisconnected() throws Exception {
        Application app = ConnectedReceiver.app();
        ActivityController<SettingsActivity> controller = openReceiverScreen();
        SettingsActivity activity = controller.get();
        TextView message = activity.findViewById(R.id.txtLog);

        // The found receiver is bonded and its name also becomes the stored device name checked
        // below.
        BluetoothDevice found = discover(app, "MB2_4711");
        assertEquals("Select a device to connect with", message.getText().toString());
        ListView list = activity.findViewById(R.id.available_devices);
        tapTheOnlyDevice(list, "MB2_4711");

        try (ConnectedReceiver connected = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2", found)) {
            View disconnect = activity.findViewById(R.id.btnDisconnect);
            // The Disconnect button becomes visible once the connection is established, within
            // 10000 ms.
            assertTrue(connected.waitFor(() -> disconnect.getVisibility() == View.VISIBLE, 10000));
            assertEquals("Device connected", message.getText().toString());
            assertEquals("MB2_4711", PreferenceStore.getLastConnectedDeviceName(app));
            assertEquals("MB2", PreferenceStore.getLastReceiverType(app));

            disconnect.performClick();
            // Gives the disconnection 200 ms of run time before its results are read.
            connected.idle(200);
            assertEquals("The current device was disconnected. Scan again to connect with a device.", message.getText().toString());
            // Disconnecting empties the device list and shows the refresh button for a new scan.
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_image).getVisibility());
            // Address and receiver type are reset to empty strings.
            assertEquals("", PreferenceStore.getLastConnectedDevice(app));
            assertEquals("", PreferenceStore.getLastReceiverType(app));
            // GpsService ends itself on disconnect, not through a stop from outside.
            assertTrue("GpsService stopped", shadowOf(connected.service()).isStoppedBySelf());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void leavingTheScreenWhilePairingIsHarmless() throws Exception {
        Application app = ConnectedReceiver.app();
        ActivityController<SettingsActivity> controller = openReceiverScreen();
        SettingsActivity activity = controller.get();

        // a receiver found that is not paired yet: the tap asks for pairing
        BluetoothDevice receiver = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ConnectedReceiver.ADDRESS);
        shadowOf(receiver).setName("MB2_4711");
        // Only the receiver is broadcast, so the list holds one row for tapTheOnlyDevice.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, receiver));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        tapTheOnlyDevice(activity.findViewById(R.id.available_devices), "MB2_4711");

        // Android's pairing prompt pauses the screen; then the user leaves it
        controller.pause().resume();
        controller.pause().stop().destroy();
        // Runs five seconds of pending and delayed main-looper work after destruction. The test
        // passes when none of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
