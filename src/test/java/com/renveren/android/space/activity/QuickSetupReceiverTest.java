/*
 * Drives the quick setup activity through one Bluetooth connection with Robolectric. discover
 * turns on Bluetooth discovery results: it broadcasts two found devices and the end of discovery,
 * then runs the main looper so the activity's receivers see them. tapTheOnlyDevice checks that the
 * list holds just the receiver and taps it. The test then connects a ConnectedReceiver backed by a
 * ReceiverStandIn. It waits until Next is enabled and checks the message, the three stored
 * preferences and the GGA command the app sent. SettingsReceiverTest reuses both helpers.
 */
package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.net.BTDeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/** Quick setup's receiver step: discovery, the tap on the receiver found, its connection. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupReceiverTest {

    /**
     * What Android broadcasts during a discovery that finds a phone and the (paired) receiver
     * named name; returns the receiver's device.
     */
    static BluetoothDevice discover(Application app, String name) {
        // Precondition: the calling screen must already have started discovery, or the assertion
        // fails before anything is broadcast.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue("discovery started", adapter.isDiscovering());
        // The phone is a second, unbonded device found in the same discovery. tapTheOnlyDevice
        // later asserts one row, so only the receiver may reach the list.
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(phone).setName("Pixel 7");
        // The receiver gets ConnectedReceiver.ADDRESS so that the later connection and the stored
        // last-device address refer to the same device.
        BluetoothDevice receiver = adapter.getRemoteDevice(ConnectedReceiver.ADDRESS);
        shadowOf(receiver).setName(name);
        shadowOf(receiver).setBondState(BluetoothDevice.BOND_BONDED);
        // One ACTION_FOUND broadcast per device, phone first, each carrying the device as
        // EXTRA_DEVICE.
        for (BluetoothDevice device : new BluetoothDevice[] {phone, receiver})
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Broadcasts are queued on the main looper; idling delivers them before the caller reads
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        return receiver;
    }

    /** The one device listed is name; it is tapped. */
    static void tapTheOnlyDevice(ListView list, String name) {
        // Fails unless exactly one row is shown and its BTDeviceStatus carries the expected name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((BTDeviceStatus) list.getAdapter().getItem(0)).getBluetoothDeviceName());
        // The row's view is built by the adapter itself, so the click reaches the list's item
        // listener as a real tap would, with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void receiverFoundIsTappedThenConnectedDetectedAndConfigured() throws Exception {
        Application app = ConnectedReceiver.app();
        // With Bluetooth enabled, setup() (create, start, resume) lets the activity start
        // discovery, which discover then asserts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<QuickSetupActivity> controller = Robolectric.buildActivity(QuickSetupActivity.class).setup();
        QuickSetupActivity activity = controller.get();
        TextView message = activity.findViewById(R.id.txtView_desc);

        BluetoothDevice found = discover(app, "SP85_00123");
        // Until a device is connected, the message asks for a choice and Next stays disabled.
        assertEquals("Select a device to connect with", message.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        tapTheOnlyDevice(activity.findViewById(R.id.available_devices), "SP85_00123");

        // The connection lives in try-with-resources, so it is closed even when an assertion
        // fails.
        try (ConnectedReceiver connected = new ConnectedReceiver(new ReceiverStandIn("SP85"), "SP85", found)) {
            // Polls for up to 10000 ms until Next is enabled, the sign that the connection was
            // detected.
            assertTrue(connected.waitFor(() -> activity.findViewById(R.id.btn_next).isEnabled(), 10000));
            assertEquals("Device connected", message.getText().toString());
            // Connecting stores the address, the name found in discovery and the receiver type
            // given to ConnectedReceiver.
            assertEquals(ConnectedReceiver.ADDRESS, PreferenceStore.getLastConnectedDevice(app));
            assertEquals("SP85_00123", PreferenceStore.getLastConnectedDeviceName(app));
            assertEquals("SP85", PreferenceStore.getLastReceiverType(app));
            // Configuring the connected receiver includes turning on its GGA output.
            assertTrue(connected.sent("$PASHS,NME,GGA,C,ON"));

            // The activity is torn down while the connection is still open, before close runs.
            controller.pause().stop().destroy();
        }
    }
}
