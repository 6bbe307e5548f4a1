package com.renveren.mobilemapper300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.fragments.AtlFileLoadingFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * The last ATL log on the receiver is found through its file list (command 29), downloaded chunk by
 * chunk into the Download folder (command 30), and deleted on the receiver after.
 */
@RunWith(RobolectricTestRunner.class)
public class AtlLogDownloadTest {

    @Test
    public void theLastLogIsDownloadedAndDeletedOnTheReceiver() throws Exception {
        byte[] log = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, so a failed comparison can be
        // repeated.
        new Random(7).nextBytes(log);
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        // An older 100-byte log is put on the receiver before connecting; it must be neither the
        // one picked nor touched.
        receiver.putFile("G1233A.ATL", new byte[100]);
        // The Download folder is created up front because the log is written into it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            // connecting takes seconds, so this one is the later of the two
            receiver.putFile("G1234A.ATL", log);
            Application app = ConnectedReceiver.app();
            // Copy-on-write lists let the waitFor conditions read while onReceive adds entries.
            List<DataFile> last = new CopyOnWriteArrayList<>();
            List<Integer> percentages = new CopyOnWriteArrayList<>();
            BroadcastReceiver listener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any other action reaching this listener is a progress broadcast; -1 marks a
                    // missing percentage extra.
                    if (intent.getAction().equals(GpsBroadcast.ACTION_LAST_ATL_LOG_FILE))
                        last.add(intent.getParcelableExtra(GpsBroadcast.PARAMETER_LAST_ATL_LOG_FILE_DATA));
                    else
                        percentages.add(intent.getIntExtra(GpsBroadcast.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED, -1));
                }
            };
            IntentFilter filter = new IntentFilter(GpsBroadcast.ACTION_LAST_ATL_LOG_FILE);
            filter.addAction(GpsBroadcast.ACTION_PERCENTAGE_OF_WORK_PERFORMED);
            app.registerReceiver(listener, filter);

            // The list query is answered by an ACTION_LAST_ATL_LOG_FILE broadcast carrying a
            // DataFile.
            app.startService(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_QUERY_LIST_OF_FILES));
            assertTrue("listed", link.waitFor(() -> !last.isEmpty(), 5000));
            assertEquals("G1234A.ATL", last.get(0).nameFile);
            // The reported size must be the later log's 5000 bytes, not the 100 of the first file.
            assertEquals(log.length, last.get(0).sizeFile);

            // The transfer gets the name and size exactly as the list reported them.
            app.startService(new Intent(app, GpsService.class).putExtra(GpsService.EXTRA_COMMAND, GpsService.COMMAND_TRANSFER_ATL_LOG)
                    .putExtra(GpsService.EXTRA_SHORT_NAME_ATL_LOG, last.get(0).nameFile)
                    .putExtra(GpsService.EXTRA_SIZE_ATL_LOG, last.get(0).sizeFile));
            assertTrue("deleted on the receiver", link.waitFor(() -> receiver.file("G1234A.ATL") == null, 10000));
            // The last progress broadcast before the deletion must be 100.
            assertEquals(Integer.valueOf(100), percentages.get(percentages.size() - 1));
            // The first log stays on the receiver with all 100 of its bytes.
            assertEquals(100, receiver.file("G1233A.ATL").length);
            File local = new File(link.service().getFullNameAtlLog("G1234A.ATL"));
            // The local copy must match the receiver's log byte for byte, with no chunk missing or
            // repeated.
            assertArrayEquals(log, Files.readAllBytes(local.toPath()));
        }
    }

    @Test
    public void theLogTheReceiverListsIsPickedAndDownloaded() throws Exception {
        byte[] log = new byte[3000];
        new Random(8).nextBytes(log);
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.putFile("G2001A.ATL", log);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            AtlFileLoadingFragment fragment = AtlFileLoadingFragment.getInstance();
            // commitNow adds the fragment at once, so its view exists for the lookup on the next
            // line.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ListView list = fragment.getView().findViewById(R.id.listView1);
            // The list fills only after the receiver answers, so the first adapter item is awaited
            // rather than read at once.
            assertTrue("listed", link.waitFor(() -> "G2001A.ATL".equals(list.getAdapter().getItem(0)), 5000));

            // Clicking row 0 selects the only listed log, and OK then starts its download and
            // deletion.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            fragment.getView().findViewById(R.id.imagebtn_Ok).performClick();
            assertTrue("deleted on the receiver", link.waitFor(() -> receiver.file("G2001A.ATL") == null, 10000));
            assertArrayEquals(log, Files.readAllBytes(new File(link.service().getFullNameAtlLog("G2001A.ATL")).toPath()));
        }
    }
}
