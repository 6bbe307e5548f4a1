/*
 * Checks that the ATOM output of an MB2 is forwarded over UDP while GpsService is connected to it.
 * The test binds the loopback port first, starts the service for the attached device, and waits up
 * to 20 seconds until the command that turns ATOM output on has been sent. It then asserts that
 * the first datagram is 1024 bytes long and lies wholly inside a run of ATOM frames.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.ReceiverStandIn;

/**
 * Raw data to the local UDP port: the receiver's ATOM output, which the app turns on at connect,
 * is picked out of its stream and sent on to 127.0.0.1:46434 in 1024-byte datagrams.
 */
@RunWith(RobolectricTestRunner.class)
public class RawDataUdpTest {

    @Test
    public void atomFramesOfTheReceiverReachTheLocalUdpPort() throws Exception {
        // Bound before the service starts, because UDP datagrams sent to a port nobody has bound
        // are simply lost.
        try (DatagramSocket udp = new DatagramSocket(46434, InetAddress.getLoopbackAddress())) {
            // receive throws SocketTimeoutException after 30 seconds instead of blocking forever.
            udp.setSoTimeout(30000);
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
            ReceiverStandIn mb2 = new ReceiverStandIn("MB2");
            mb2.setFix(new ReceiverStandIn.Fix(40.4168, -3.7038, 667.0, 1));
            mb2.attach(device);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), GpsService.class)
                    .putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_START_GPS)
                    .putExtra(GpsService.EXTRA_BLUETOOTH_ADDRESS, device.getAddress());
            ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, start).create().startCommand(0, 1);
            try {
                long end = System.currentTimeMillis() + 20000;
                // If the deadline passes, the loop ends without failing; the receive below then
                // decides the outcome.
                while (!mb2.commands().contains("$PASHS,ATM,RNX,C,ON,1.0,&SCN,999") && System.currentTimeMillis() < end)
                    Thread.sleep(50);
                // The 2048-byte buffer means a datagram longer than 1024 shows up in getLength
                // instead of being cut at 1024.
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                udp.receive(packet);

                // a run of whole frames, none of the NMEA around them
                String frames = new String(ReceiverStandIn.atomFrame(), StandardCharsets.ISO_8859_1).repeat(5);
                assertEquals(1024, packet.getLength());
                assertTrue(frames.contains(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1)));
            } finally {
                service.destroy();
                mb2.stop();
            }
        }
    }
}
