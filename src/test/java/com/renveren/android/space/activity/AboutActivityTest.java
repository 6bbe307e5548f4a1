package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.mobilemapper300.GpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/**
 * Settings → About shows the version; seven taps unlock Developer options, whose Start and Stop
 * start and stop recording on the receiver (commands 5 and 6), or alert without a receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Taps the Settings row and opens the activity it starts. */
    private static <T extends android.app.Activity> T follow(SettingsActivity settings, int row, Class<T> type) {
        // Under Robolectric the click only records the intent on the shadow and launches nothing,
        // so the next started activity is read back and checked by class name.
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity already has its views
        // inflated and can be clicked at once.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void sevenTapsUnlockDeveloperOptionsThatStartAndStopRecording() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity settings = controller.get();
            // The developer row must start hidden; otherwise the later VISIBLE check would not
            // show that the taps unlocked it.
            assertEquals(View.GONE, settings.findViewById(R.id.rl_settings_show_dev_option).getVisibility());

            AboutActivity about = follow(settings, R.id.layout_about, AboutActivity.class);
            assertEquals(settings.getString(R.string.version) + " 1.0",
                    ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
            // Exactly seven taps are made, and the stored flag is checked right after, so the
            // unlock happens at the seventh tap at the latest.
            for (int i = 0; i < 7; i++)
                about.findViewById(R.id.rl_about_info).performClick();
            assertTrue(PreferenceStore.isDeveloperOptionVisible(about));
            about.findViewById(R.id.ib_close_about).performClick();
            assertTrue(about.isFinishing());

            // Pausing and resuming Settings stands for coming back from About; the developer row
            // is expected to be visible only after this cycle.
            controller.pause().resume();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_settings_show_dev_option).getVisibility());
            DeveloperOptionActivity developer = follow(settings, R.id.layout_dev_option, DeveloperOptionActivity.class);
            developer.findViewById(R.id.ibStartService).performClick();
            assertTrue(link.waitFor(() -> link.sent("$PASHS,ATL,ON"), 5000));
            assertEquals(View.VISIBLE, developer.findViewById(R.id.ibStopService).getVisibility());

            // The command count is taken before Stop, so the OFF command is looked for only among
            // what the Stop click caused.
            int before = link.receiver.commands().size();
            developer.findViewById(R.id.ibStopService).performClick();
            assertTrue(link.waitFor(() -> link.commandsSince(before).contains("$PASHS,ATL,OFF"), 5000));
            assertEquals(View.VISIBLE, developer.findViewById(R.id.ibStartService).getVisibility());
        }
    }

    @Test
    public void developerStartWithoutReceiverAlerts() {
        // No receiver link is opened here; the stored receiver type and developer flag stand in
        // for an earlier session, so Settings shows the developer row without any taps.
        Application app = ConnectedReceiver.app();
        PreferenceStore.storeLastReceiverType(app, "SP80");
        PreferenceStore.storeDeveloperOptionVisibility(app, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        DeveloperOptionActivity developer = follow(settings, R.id.layout_dev_option, DeveloperOptionActivity.class);
        developer.findViewById(R.id.ibStartService).performClick();
        // Runs the main looper so that the alert the click posted exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(settings.getString(R.string.receiver_is_disconnected), ConnectedReceiver.alert());
        Intent started;
        // Drains every service intent started on the application; none may carry the
        // start-recording command, and an empty queue passes.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(started.getIntExtra(GpsService.EXTRA_COMMAND, 0) == GpsService.COMMAND_START_RECORDING_ATL_LOG);
        // Start stays visible because recording never began.
        assertEquals(View.VISIBLE, developer.findViewById(R.id.ibStartService).getVisibility());
    }
}
