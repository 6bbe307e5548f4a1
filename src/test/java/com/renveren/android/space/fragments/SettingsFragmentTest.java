/*
 * Checks the Settings list's switches against different receiver models reached through
 * ConnectedReceiver. Raw data recording on an SP80 sends REC,Y, and a new activity that shows it
 * checked sends REC,N. Debug data recording on an MB2 sends an ATL start, and on stop names its
 * file in an alert. Keep-NMEA and auto-start are stored and shape the commands sent on exit. ESRI
 * and half-pole settings change the fixes delivered through UICallBackManager, and a link loss
 * after a screen cycle disables the receiver rows. The model decides the visible rows: SP80 hides
 * the debug row and MB2 hides the raw row.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Switch;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.UICallBackManager;
import com.renveren.mobilemapper300.Gps;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/** The switches of the Settings list, as the receiver model shows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The settings list is the fragment placed in the layout_settings container.
     */
    private static SettingsFragment settings(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_settings);
    }

    @Test
    public void rawDataRecordingFollowsTheReceiver() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // the receiver is asked (command 14) and is not recording
            assertTrue(link.waitFor(() -> activity.findViewById(R.id.refresh_progress).getVisibility() == View.GONE, 10000));
            Switch raw = activity.findViewById(R.id.switchRawDataRecording);
            assertFalse(raw.isChecked());
            // On an SP80 the debug data recording row is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.layout_debug_data_recording).getVisibility());

            activity.findViewById(R.id.layout_raw_data_recording).performClick();
            assertTrue(link.waitFor(() -> link.sent("$PASHS,REC,Y"), 5000));

            // A second activity is built, so the checked state must come from the receiver's
            // answer and not from the first screen's click.
            SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Switch shown = again.findViewById(R.id.switchRawDataRecording);
            assertTrue(link.waitFor(shown::isChecked, 10000));
            // The command count is taken first, so commandsSince looks only at commands sent after
            // this click.
            int before = link.receiver.commands().size();
            again.findViewById(R.id.layout_raw_data_recording).performClick();
            assertTrue(link.waitFor(() -> link.commandsSince(before).contains("$PASHS,REC,N"), 5000));
        }
    }

    @Test
    public void debugDataRecordingStartsAndStopsAtlOutput() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Switch debug = activity.findViewById(R.id.switchDebugDataRecording);
            assertFalse(debug.isChecked());
            // On an MB2 the raw data recording row is hidden instead.
            assertEquals(View.GONE, activity.findViewById(R.id.layout_raw_data_recording).getVisibility());

            activity.findViewById(R.id.layout_debug_data_recording).performClick();
            assertTrue(link.waitFor(() -> link.sent("$PASHS,ATL,A,1,SCN,1"), 5000));
            assertTrue(PreferenceStore.isStatusAtlDataOutput(activity));

            // the receiver's answer to the ATL query reaches the list
            View progress = activity.findViewById(R.id.debug_refresh_progress);
            assertEquals(View.INVISIBLE, progress.getVisibility());
            // The query is called directly; the progress indicator moves from INVISIBLE to GONE
            // only once the ATL answer has been handled.
            settings(activity).queryAtlDataRecording();
            assertTrue(link.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
            assertTrue(debug.isChecked());

            activity.findViewById(R.id.layout_debug_data_recording).performClick();
            // Stopping the debug recording ends in an alert that names the file.
            assertTrue(link.waitFor(() -> ConnectedReceiver.alert() != null, 5000));
            assertTrue(link.sent("$PASHS,ATL,OFF"));
            String prefix = activity.getString(R.string.debug_data_stored_in_the_file) + " ";
            String message = ConnectedReceiver.alert();
            // The path after the message prefix and one space must be an existing regular file.
            assertTrue(message, message.startsWith(prefix) && new File(message.substring(prefix.length())).isFile());
        }
    }

    @Test
    public void keepNmeaOutputOnExitAndAutoStartAreKept() throws Exception {
        // The link is closed in finally rather than by try-with-resources; exit() is called on it
        // inside the block, and close() still runs afterwards.
        ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80");
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Switch keep = activity.findViewById(R.id.switchKeepNmeaOutput);
            Switch autoStart = activity.findViewById(R.id.switchAutoStart);
            assertFalse(keep.isChecked());
            assertFalse(autoStart.isChecked());

            // Both rows are clicked before a single idle, and each switch and stored value is then
            // checked.
            activity.findViewById(R.id.layout_autostart_service).performClick();
            activity.findViewById(R.id.layout_keep_nmea_output).performClick();
            link.idle(100);
            assertTrue(autoStart.isChecked() && PreferenceStore.isAutoStartServiceEnabled(activity));
            assertTrue(keep.isChecked());
            assertFalse(PreferenceStore.isDisableOutput(activity));

            // on exit the receiver's ATOM output is switched off, its NMEA output kept (command 39)
            int before = link.receiver.commands().size();
            // exit() makes the app send its exit commands, which are collected from the count
            // taken just before.
            link.exit();
            List<String> sent = link.commandsSince(before);
            assertTrue(sent.toString(), sent.contains("$PASHS,ATM,ALL,C,OFF"));
            // The absence of the NMEA-off command shows that the keep-NMEA setting took effect.
            assertFalse(sent.toString(), sent.contains("$PASHS,NME,ALL,C,OFF"));
        } finally {
            link.close();
        }
    }

    @Test
    public void esriAndHalfPoleChangeTheFixes() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.setFix(new ReceiverStandIn.Fix(45.0, 7.0, 100.0, 1));
        receiver.addSatellite("SGP", 12, 100, 50, 44, 40, true);
        // A CopyOnWriteArrayList is used because results are added from the callback while the
        // test thread reads its size and last element.
        List<Bundle> fixes = new CopyOnWriteArrayList<>();
        UICallBackManager.getUICallBackManager().registerLocationListener(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                Location location = data.getParcelable("LOCATION_OBJECT");
                // The extras are copied into a new Bundle and the altitude is added, so each list
                // entry keeps that fix's values.
                Bundle fix = new Bundle(location.getExtras());
                fix.putDouble("altitude", location.getAltitude());
                fixes.add(fix);
            }
        });
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Switch halfPole = activity.findViewById(R.id.switchHalfPole);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_use_half_pole).getVisibility());
            assertTrue(halfPole.isChecked());
            assertTrue(link.waitFor(() -> !fixes.isEmpty(), 5000));
            // the internal antenna on the half pole adapter: 21.4 mm lower
            assertEquals(99.9786, fixes.get(fixes.size() - 1).getDouble("altitude"), 1e-6);
            // With ESRI off, the satellite count arrives as an Integer.
            assertTrue(fixes.get(fixes.size() - 1).get(Gps.SATELLITES_KEY) instanceof Integer);

            activity.findViewById(R.id.layout_use_half_pole).performClick();
            activity.findViewById(R.id.layout_esri).performClick();
            assertFalse(PreferenceStore.isUseHalfPole(activity));
            assertTrue(PreferenceStore.isSettingEsri(activity));
            // Waiting for more than seen + 1 requires at least two new fixes, so the last one is
            // produced after both settings are in effect.
            int seen = fixes.size();
            assertTrue(link.waitFor(() -> fixes.size() > seen + 1, 5000));
            Bundle last = fixes.get(fixes.size() - 1);
            // Without the half pole the altitude is the receiver's 100.0, and with ESRI on the
            // satellite count is the String "1".
            assertEquals(100.0, last.getDouble("altitude"), 1e-6);
            assertEquals("1", last.get(Gps.SATELLITES_KEY));
        }
    }

    @Test
    public void linkLossAfterScreenOffAndOnDisablesTheReceiverRows() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("SP80");
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "SP80")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            View sendCommand = controller.get().findViewById(R.id.layout_send_command);
            // A full pause, stop, restart and resume comes before the loss, so the rows must still
            // react after a screen cycle.
            controller.pause().stop().restart().resume();
            assertTrue(sendCommand.isEnabled());

            // After goSilent the app must first report the link as lost within 15 seconds, and
            // only then is the row checked within 2 seconds.
            receiver.goSilent();
            assertTrue("loss reported", link.waitFor(() -> !SpaceApplication.INSTANCE.isConnected(), 15000));
            assertTrue(link.waitFor(() -> !sendCommand.isEnabled(), 2000));
        }
    }
}
