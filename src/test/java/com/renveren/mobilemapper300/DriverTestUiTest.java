package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.ReceiverStandIn;

/**
 * The driver's own test screen: MainActivity asks for a receiver through SelectGpsActivity,
 * connects to it and shows its fix, drives it from the menu and shows the status broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverTestUiTest {

    /**
     * Set by each test through the helpers or directly before use.
     */
    private Application app;
    private ServiceController<GpsService> service;

    /** The app may give mock locations, and Bluetooth is on. */
    private BluetoothAdapter mockLocationsAllowedAndBluetoothOn() {
        app = RuntimeEnvironment.getApplication();
        // AppOps is set to MODE_ALLOWED for mock locations under this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        return adapter;
    }

    /** GpsService is created, and the app's bindService reaches it. */
    private void createBoundService() {
        service = Robolectric.buildService(GpsService.class).create();
        // The shadow's bindService then hands out this service's onBind result, so MainActivity
        // talks to the created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class),
                service.get().onBind(new Intent(app, GpsService.class)));
    }

    @Test
    public void selectConnectShowTheFixAndDriveTheReceiver() throws Exception {
        BluetoothAdapter adapter = mockLocationsAllowedAndBluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        // The name set here is what the device list shows; the last test covers a device with no
        // name.
        shadowOf(device).setName("SP60 stand-in");
        ReceiverStandIn sp60 = new ReceiverStandIn("SP60");
        // Quality 2 on this fix is what the status field later shows as DGPS.
        ReceiverStandIn.Fix fix = new ReceiverStandIn.Fix(52.52, 13.405, 34.0, 2);
        fix.separation = 40.0;
        fix.age = 3.4;
        fix.baseId = 12;
        fix.pdop = 1.8;
        fix.sigmaLat = 0.3;
        fix.sigmaLon = 0.4;
        fix.sigmaAlt = 0.6;
        sp60.setFix(fix);
        sp60.addSatellite("SGP", 5, 120, 45, 44, 38, true);
        sp60.addSatellite("SGL", 70, 200, 30, 40, 35, true);
        // This power setting is what the battery field later shows as 87% Internal Power.
        sp60.setPower(0, 87, -1);
        sp60.setOptionExpiry('C', "01012020");
        sp60.attach(device);

        // no receiver remembered yet: the screen asks for one, and discovery lists the stand-in
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no receiver stored, MainActivity's first start launches SelectGpsActivity.
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectGpsActivity.class.getName(), select.getComponent().getClassName());
        SelectGpsActivity selectGps = Robolectric.buildActivity(SelectGpsActivity.class, select).setup().get();
        // The ACTION_FOUND broadcast stands for discovery finding the device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = selectGps.findViewById(R.id.devices);
        assertEquals("SP60 stand-in", devices.getAdapter().getItem(0));
        // Picking the row ends SelectGpsActivity with a result for MainActivity.
        shadowOf(devices).performItemClick(0);
        assertTrue(selectGps.isFinishing());

        // The service is created before the result is delivered, so the bind made on connect
        // reaches it.
        createBoundService();
        try {
            // Delivering the selection result to MainActivity starts the connection.
            shadowOf(main).receiveResult(select, shadowOf(selectGps).getResultCode(), shadowOf(selectGps).getResultIntent());

            // The battery text shows up once receiver data has arrived, so it is awaited and the
            // other fields are then read at once.
            assertTrue("fix shown", ConnectedReceiver.waitFor(service, () -> text(main, R.id.battery).equals("87% Internal Power"), 30000));
            // 52.52 degrees is 52 degrees and 0.52 × 60 = 31.2 minutes, which is 31 minutes and
            // 12.0 seconds; 13.405 gives 0.405 × 60 = 24.3 minutes, which is 24 minutes and 18.0
            // seconds.
            assertEquals("52°31'12.0000\"N", text(main, R.id.latitude));
            assertEquals("13°24'18.0000\"E", text(main, R.id.longitude));
            // 74.000 equals the fix's 34.0 plus the 40.0 separation set on it.
            assertEquals("74.000", text(main, R.id.height));
            // The shown value equals sqrt(0.3² + 0.4²) = 0.5, from the latitude and longitude
            // sigmas; VRMS matches sigmaAlt 0.6.
            assertEquals("0.500", text(main, R.id.hrms));
            assertEquals("0.600", text(main, R.id.vrms));
            assertEquals(main.getString(R.string.status_dgps), text(main, R.id.status));
            // An age of 3.4 is shown as 3.
            assertEquals("3", text(main, R.id.age));
            assertEquals("2", text(main, R.id.satellites));
            assertEquals("1.8", text(main, R.id.pdop));
            // the receiver's RTX option ran out long ago
            assertTrue(ConnectedReceiver.waitFor(service, () -> text(main, R.id.receiver_status).equals(main.getString(R.string.rtx_subscription_expires)), 5000));

            // Only commands sent after this count are checked, so earlier traffic from connecting
            // can't satisfy the match.
            int from = sp60.commands().size();
            for (int item : new int[] {R.id.action_start_recording, R.id.action_stop_recording, R.id.action_enable_sbas, R.id.action_disable_sbas})
                shadowOf(main).clickMenuItem(item);
            assertTrue(ConnectedReceiver.waitFor(service, () -> {
                List<String> sent = sp60.commands();
                // containsAll ignores order and any extra commands in between.
                return sent.subList(from, sent.size()).containsAll(List.of("$PASHS,ATL,ON", "$PASHS,ATL,OFF", "$PASHS,SBA,ON", "$PASHS,SBA,OFF"));
            }, 5000));
        } finally {
            service.destroy();
            sp60.stop();
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesLeaveTheReceiverAntennaHeightAlone() throws Exception {
        BluetoothAdapter adapter = mockLocationsAllowedAndBluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:78");
        ReceiverStandIn sp60 = new ReceiverStandIn("SP60");
        sp60.setFix(new ReceiverStandIn.Fix(52.52, 13.405, 34.0, 2));
        sp60.setPower(0, 87, -1);
        sp60.attach(device);
        createBoundService();
        try {
            // the receiver is remembered, so the screen connects to it at once
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            // The address goes into the activity's own preferences before setup, so onCreate finds
            // it and connects without asking for a receiver.
            controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("bluetooth_address", device.getAddress()).commit();
            MainActivity main = controller.setup().get();
            assertTrue("fix shown", ConnectedReceiver.waitFor(service, () -> text(main, R.id.battery).equals("87% Internal Power"), 30000));
            // waitFor has to return false, meaning that within 3000 no command starting with
            // $PASHS,ANH was sent.
            assertFalse(ConnectedReceiver.waitFor(service, () -> sp60.commands().stream().anyMatch(c -> c.startsWith("$PASHS,ANH")), 3000));
        } finally {
            service.destroy();
            sp60.stop();
        }
    }

    @Test
    public void aReceiverWithoutANameIsListedByItsAddress() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:79");
        // SelectGpsActivity is started on its own here, without MainActivity.
        SelectGpsActivity selectGps = Robolectric.buildActivity(SelectGpsActivity.class).setup().get();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = selectGps.findViewById(R.id.devices);
        // The row for position 0 is built from the adapter to read the text it shows.
        TextView row = (TextView) devices.getAdapter().getView(0, null, devices);
        assertEquals("00:11:22:33:44:79", row.getText().toString());
    }
}
