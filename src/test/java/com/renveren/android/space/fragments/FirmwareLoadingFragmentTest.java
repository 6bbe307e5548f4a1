package com.renveren.android.space.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ReceiverStandIn;
import static org.junit.Assert.assertFalse;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Firmware loading (SettingsActivity item 12): the *.tar file picked from the Download folder is
 * written to the receiver portion by portion (command 26) with the progress shown, and then the
 * upgrade command goes out. The baud-rate changes of the upload go through GNSSJni, whose native
 * library is the handheld's: here its package is instrumented, so its calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.teltelio.sbas")
public class FirmwareLoadingFragmentTest {

    /** Opens firmware loading, picks mb2fw.tar, the first file listed, and taps OK. */
    private static View upload(SettingsActivity activity, ConnectedReceiver link) throws Exception {
        activity.onSettingsClick(12);
        link.idle(100);
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG).getView();
        ListView list = view.findViewById(R.id.listView1);
        assertEquals("mb2fw.tar", list.getAdapter().getItem(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        view.findViewById(R.id.imagebtn_Ok).performClick();
        return view;
    }

    @Test
    public void thePickedFileIsUploadedThenUpgraded() throws Exception {
        byte[] firmware = new byte[2500];
        new Random(5).nextBytes(firmware);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "mb2fw.tar").toPath(), firmware);
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            View view = upload(Robolectric.buildActivity(SettingsActivity.class).setup().get(), link);
            assertTrue("upgrade sent", link.waitFor(() -> link.sent("$PASHS,UPL,UPG,mb2fw.tar"), 20000));
            assertArrayEquals(firmware, receiver.file("mb2fw.tar"));
            // the last progress came with the reply to the second of three portions
            assertEquals(2048 * 100 / firmware.length, ((ProgressBar) view.findViewById(R.id.refresh_progress)).getProgress());
            assertEquals(View.VISIBLE, view.findViewById(R.id.refresh_progress_2).getVisibility());
        }
    }

    @Test
    public void screenLockIsLetGoWhenTheScreenCloses() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            controller.get().onSettingsClick(12);
            link.idle(100);
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            // the user switches apps and back once, then closes the screen
            controller.pause().resume();
            controller.pause().stop().destroy();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void anUploadThatEndsWhileTheScreenIsLeftGoesOnToTheUpgrade() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "mb2fw.tar").toPath(), new byte[2500]);
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            View view = upload(controller.get(), link);

            // the user switches to another app while the file goes to the receiver
            controller.pause().stop();
            assertTrue("upgrade sent", link.waitFor(() -> link.sent("$PASHS,UPL,UPG,mb2fw.tar"), 20000));
            controller.start().resume();
            assertEquals(View.VISIBLE, view.findViewById(R.id.refresh_progress_2).getVisibility());
        }
    }
}
