/*
 * Drives the NMEA recording settings against an MB2 ReceiverStandIn over a ConnectedReceiver link.
 * It first exercises Select all and Deselect all, then saves a mask with only GGA among the
 * visible rows. It then switches NMEA data recording on and off and reads back the file named in
 * the alert. The file must hold GGA sentences and none of the other chosen-off ones, which ties
 * the stored mask to what reaches disk. link.idle and link.waitFor give the receiver side time to
 * answer between UI steps.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.common.PreferenceStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * Settings → NMEA sentences to record: Select all / Deselect all, the chosen mask is stored and
 * sent (command 55), and NMEA data recording (commands 51/52) then keeps only those sentences,
 * naming its file in a dialog when it is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametersNmeaDataFragmentTest {

    /**
     * These are the seven switches that Select all and Deselect all must flip together; no IRNSS
     * switch is listed, since that row is hidden for this receiver.
     */
    private static final int[] SWITCHES = {R.id.switchGgaData, R.id.switchGsaData, R.id.switchGstData,
            R.id.switchRmcData, R.id.switchZdaData, R.id.switchSgpData, R.id.switchSlbData};

    /**
     * Fails on the first listed switch whose checked state differs from the expected one.
     */
    private static void assertAll(View view, boolean checked) {
        for (int id : SWITCHES)
            assertEquals(checked, ((Switch) view.findViewById(id)).isChecked());
    }

    @Test
    public void onlyTheChosenSentencesAreRecorded() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        // A fix and one SGP satellite give the receiver data to output, so both GGA and SGP
        // sentences could appear in the file if the mask let them through.
        receiver.setFix(new ReceiverStandIn.Fix(52.52, 13.405, 34.0, 1));
        receiver.addSatellite("SGP", 7, 60, 40, 45, 40, true);
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.findViewById(R.id.layout_settings_nmea_recording).performClick();
            link.idle(100);
            View view = activity.getSupportFragmentManager()
                    .findFragmentByTag(SettingsBaseActivity.CURRENT_PARAMETRS_NMEA_DATA_TAG).getView();
            // MB2 has no IRNSS sentence
            assertEquals(View.GONE, view.findViewById(R.id.layout_sir_recording).getVisibility());

            view.findViewById(R.id.imagebtn_deselect).performClick();
            assertAll(view, false);
            view.findViewById(R.id.imagebtn_select).performClick();
            assertAll(view, true);
            view.findViewById(R.id.imagebtn_deselect).performClick();
            // After Deselect all, tapping the GGA row turns that one switch back on, so the mask
            // sent by Next holds GGA alone among the visible rows.
            view.findViewById(R.id.layout_gga_recording).performClick();
            view.findViewById(R.id.imagebtn_next).performClick();
            link.idle(100);
            // the hidden IRNSS row keeps its stored bit (0x0100)
            assertEquals(0x0101, PreferenceStore.getFlagsRecordingNmeaData(activity) & 0x1FFF);

            activity.findViewById(R.id.layout_nmea_data_recording).performClick();
            assertTrue(PreferenceStore.isStatusNmeaDataOutput(activity));
            // Recording stays on for 3.5 seconds of link time, so sentences have been written
            // before it is stopped.
            link.idle(3500);
            activity.findViewById(R.id.layout_nmea_data_recording).performClick();
            // The second click stops recording; the alert that follows carries the path of the
            // file.
            assertTrue("file named", link.waitFor(() -> ConnectedReceiver.alert() != null, 5000));

            String message = ConnectedReceiver.alert();
            String prefix = activity.getString(R.string.nmea_data_stored_in_the_file) + " ";
            assertTrue(message, message.startsWith(prefix));
            // The path is whatever follows the localized message and one space; the file is
            // decoded as US-ASCII, which covers NMEA text.
            String recorded = new String(Files.readAllBytes(Paths.get(message.substring(prefix.length()))), StandardCharsets.US_ASCII);
            assertTrue(recorded, recorded.contains("GGA,"));
            // None of RMC, ZDA or the SGP reply may be present, since their switches were left
            // off.
            assertFalse(recorded, recorded.contains("RMC,") || recorded.contains("ZDA,") || recorded.contains("PASHR,SGP"));
        }
    }
}
