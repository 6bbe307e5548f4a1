/*
 * Drives firmware uploads through GpsService and checks how they end early. Each test writes a
 * random firmware file to the Downloads folder and starts the upload command with that file's
 * path. A broadcast receiver registered in connect() collects the result code of every finished
 * job. The tests then assert the first result code, and how many bytes the receiver ended up
 * holding under the file's name. upload() must run before any call to
 * receiver.file(file.getName()), because it is what sets file.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.renveren.android.space.ConnectedReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ReceiverStandIn;

/**
 * Firmware uploads (command 26) that end early: a portion the receiver keeps asking for again, and
 * Cancel (command 27).
 * The upload switches the baud rate through GNSSJni, whose native library is the handheld's: here
 * its package is instrumented, so loading it needs no library and its calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.teltelio.sbas")
public class FirmwareUploadTest {

    private ReceiverStandIn receiver;
    private ConnectedReceiver link;
    private Application app;
    private File file;
    /**
     * The codes are added in onReceive and read inside the waitFor conditions. A thread-safe list
     * keeps those reads sound even if the two run on different threads.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        receiver = new ReceiverStandIn("MB2");
        link = new ConnectedReceiver(receiver, "MB2");
        app = ConnectedReceiver.app();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, -1 is stored. It can never equal an enum ordinal, since
                // ordinals start at 0, so the assertions fail rather than match by chance.
                results.add(intent.getIntExtra(GpsBroadcast.PARAMETER_RESULT_CODE_WORK, -1));
            }
        }, new IntentFilter(GpsBroadcast.ACTION_RESULT_CODE_WORK));
    }

    @After
    public void disconnect() throws Exception {
        // Closed after each test, so the next test's connect() starts a fresh link.
        link.close();
    }

    private void upload(int size) throws Exception {
        byte[] firmware = new byte[size];
        // The fixed seed gives the same bytes on every run; their values do not matter.
        new Random(3).nextBytes(firmware);
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mb2fw.tar");
        // The public Downloads directory may not exist yet in the test environment, and
        // Files.write would fail without it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), firmware);
        // The service is given only the file's path, so the file must be fully written before this
        // call.
        app.startService(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_SEND_FIRMWARE_LOADING_FILE)
                .putExtra(GpsService.EXTRA_FULL_NAME_FIRMWARE_LOADING_FILE, file.getPath()));
    }

    @Test
    public void aPortionRefusedMoreOftenThanTheLimitEndsWithTheRetryError() throws Exception {
        // the first send of a portion and its five repeats are all refused
        receiver.refusePortions(6);

        upload(3000);
        // Waits up to 20 seconds for at least one result broadcast.
        assertTrue("result", link.waitFor(() -> !results.isEmpty(), 20000));
        // The cast unboxes the stored Integer; with an int and an Integer the call would be
        // ambiguous between the long and Object overloads of assertEquals.
        assertEquals(Gps.ErrorTransferFileData.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS.ordinal(), (int) results.get(0));
        // The receiver holds an entry under the file name, but with no bytes kept.
        assertEquals(0, receiver.file(file.getName()).length);
    }

    @Test
    public void cancelInterruptsTheUpload() throws Exception {
        // Large enough that the upload is still running when the cancel arrives.
        upload(300000);
        // The null check comes first because the receiver has no entry until the first bytes
        // arrive.
        assertTrue("started", link.waitFor(() -> receiver.file(file.getName()) != null && receiver.file(file.getName()).length > 0, 20000));

        app.startService(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_INTERRUPT_TRANSFER_FIRMWARE_LOADING_FILE));
        assertTrue("result", link.waitFor(() -> !results.isEmpty(), 20000));
        assertEquals(Gps.ErrorTransferFileData.INTERRUPTED_PROCESS.ordinal(), (int) results.get(0));
        // Proves the upload stopped before all 300000 bytes reached the receiver.
        assertTrue(receiver.file(file.getName()).length < 300000);
    }
}
