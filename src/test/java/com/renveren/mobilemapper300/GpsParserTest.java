/*
 * Tests the parser in Gps by feeding it, one byte at a time, the epochs that ReceiverStandIn
 * produces. Each byte's return value is recorded, so a test can see exactly where a location comes
 * out. setUp builds a fresh Gps on a real GpsService and a receiver with one fix and one
 * satellite. It also resets the static command list in GpsThread, which the last test sees
 * replaced after GpsService detects an SP80. That last test runs a full connection. It attaches
 * the receiver to a Bluetooth device, starts GpsService with the start command, and takes the
 * first Location passed to the callback.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.ReceiverStandIn;

/**
 * The parser rules the receiver jobs rest on, with the epochs of the stand-in receiver fed to Gps
 * byte by byte as GpsThread feeds it, and one connection through GpsService as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsParserTest {

    private Gps gps;
    private ReceiverStandIn receiver;

    @Before
    public void setUp() {
        // The field is static and the service test replaces it on detection, so it is reset for
        // each test to keep one test's detection from reaching the next.
        GpsThread.mListOfGpsCommands = new ListOfBlazeCommands('C', null, ListOfGpsCommands.DeviceType.MB2);
        gps = new Gps(Robolectric.setupService(GpsService.class));
        receiver = new ReceiverStandIn("MB2");
        // A quality of 0, as in noFixGivesNoPosition, gives no position.
        receiver.setFix(new ReceiverStandIn.Fix(48.1173, 11.5167, 545.4, 1));
        receiver.addSatellite("SGP", 5, 120, 45, 44, 38, true);
    }

    /** Returns the indexes of the bytes on which a location came out. */
    private List<Integer> feed(byte[] bytes, Location location) {
        List<Integer> emitted = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255; for example, byte -61 becomes 195. A
            // true return means location was filled in at this byte.
            if (gps.getLocation(bytes[i] & 0xFF, location))
                emitted.add(i);
        }
        return emitted;
    }

    @Test
    public void anEpochIsEmittedOnlyAtItsClose() {
        byte[] epoch = receiver.epoch();
        Location location = new Location("gps");

        // Exactly one emission, on the last byte of the epoch, and none at any earlier byte.
        assertEquals(Collections.singletonList(epoch.length - 1), feed(epoch, location));
        assertEquals(48.1173, location.getLatitude(), 1e-6);
        assertEquals(1, location.getExtras().getInt(Gps.SATELLITES_VIEW_KEY));
    }

    @Test
    public void aLineWithABadChecksumIsDropped() {
        // a changed latitude digit no longer matches the GGA line's checksum, so no epoch opens
        String epoch = new String(receiver.epoch(), StandardCharsets.US_ASCII);
        // 48.1173 degrees is 48 degrees 7.038 minutes, written 4807.038. The regex keeps
        // "GNGGA,<time>," and turns 4807 into 4806 while the checksum stays the same.
        String damaged = epoch.replaceFirst("(GNGGA,[^,]*,)4807", "$14806");

        // Makes a failed regex match show up as its own failure, not as an emitted location.
        assertNotEquals(epoch, damaged);
        assertTrue(feed(damaged.getBytes(StandardCharsets.US_ASCII), new Location("gps")).isEmpty());
    }

    @Test
    public void noFixGivesNoPosition() {
        receiver.setFix(new ReceiverStandIn.Fix(48.1173, 11.5167, 545.4, 0));

        assertTrue(feed(receiver.epoch(), new Location("gps")).isEmpty());
    }

    @Test
    public void gpsServiceDetectsTheReceiverAndYieldsItsPosition() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ReceiverStandIn sp80 = new ReceiverStandIn("SP80");
        ReceiverStandIn.Fix fix = new ReceiverStandIn.Fix(-33.8568, 151.2153, 20.0, 4);
        fix.separation = 22.0;
        sp80.setFix(fix);
        sp80.addSatellite("SIR", 3, 200, 30, 40, 0, false);
        sp80.attach(device);
        BlockingQueue<Location> fixes = new LinkedBlockingQueue<>();
        // With a null handler, onReceiveResult runs on the sending thread; the queue hands each
        // Location over to the test thread.
        ResultReceiver callback = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                // A copy is queued, so later changes to the sent object cannot alter what the test
                // reads.
                fixes.add(new Location((Location) data.getParcelable("LOCATION_OBJECT")));
            }
        };
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GpsService.class)
                .putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_START_GPS)
                .putExtra(GpsService.EXTRA_BLUETOOTH_ADDRESS, device.getAddress())
                .putExtra(GpsService.CALLBACK_RECEIVER, callback);
        // onCreate and then onStartCommand, with flags 0 and start id 1, run here on the test
        // thread.
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, start).create().startCommand(0, 1);
        try {
            // poll returns null after 20 seconds with no fix, which assertNotNull then reports.
            Location location = fixes.poll(20, TimeUnit.SECONDS);

            assertNotNull(location);
            // Detection replaced the MB2 list that setUp installed.
            assertEquals(ListOfGpsCommands.DeviceType.SP80, GpsThread.getListOfGpsCommands().getDeviceType());
            assertEquals(-33.8568, location.getLatitude(), 1e-6);
            assertEquals(151.2153, location.getLongitude(), 1e-6);
            assertEquals(Gps.RTK_FIXED_SOLUTION, location.getExtras().getInt(Gps.STATUS_KEY));
            assertTrue(sp80.commands().contains("$PASHS,NME,GGA,C,ON"));
        } finally {
            service.destroy();
            sp80.stop();
        }
    }
}
