/*
 * Opens the RF band screen through a helper that waits for the L-band progress indicator to
 * disappear, then checks that the controls match the receiver. The first test turns L2 off on an
 * MB2 with the L-band service set up and picks the RTX provider. It waits for the four resulting
 * $PASHS commands, checks the stored L-band status and reopens the screen to see both values read
 * back. It then repeats the opening with an SP80 link. The second test stores a correction type
 * before the activity starts and expects every provider radio and its row to be disabled.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * Settings → RF bands queries the receiver (command 49); turning L2 off goes out with command 22
 * and choosing the RTX L-band provider with the L-band calls, and both are read back. An SP80
 * shows no L-band row.
 */
@RunWith(RobolectricTestRunner.class)
public class RfBandSelectionFragmentTest {

    /**
     * Clicks the RF band row, then polls for up to 15 seconds until the fragment exists, has a
     * view and shows its L-band progress as GONE, which is taken as the end of the receiver query;
     * returns the view seen by the last poll.
     */
    private static View open(SettingsActivity activity, ConnectedReceiver link) throws Exception {
        activity.findViewById(R.id.layout_radio_frequancy_band).performClick();
        // The one-element array lets the lambda hand the found view out, since a lambda can only
        // capture effectively final locals.
        View[] view = new View[1];
        assertTrue("bands shown", link.waitFor(() -> {
            RfBandSelectionFragment fragment = (RfBandSelectionFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(SettingsBaseActivity.CURRENT_RF_BAND_SELECTION_FRAGMENT_TAG);
            // On early polls the fragment may not be committed yet, so a null fragment yields a
            // null view and a false result instead of an exception.
            view[0] = fragment == null ? null : fragment.getView();
            return view[0] != null && view[0].findViewById(R.id.l_band_progress).getVisibility() == View.GONE;
        }, 15000));
        return view[0];
    }

    @Test
    public void l2OffAndRtxProviderAreSentAndReadBack() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        // with the L-band service installed the provider is chosen instead of L-band on/off
        receiver.setTrs("2.1", "01.02.2024", "01.02.2030");
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            View view = open(activity, link);
            assertTrue(((Switch) view.findViewById(R.id.switchL2)).isChecked());
            assertEquals(View.VISIBLE, view.findViewById(R.id.layout_lband_selection_provider).getVisibility());
            assertTrue(((RadioButton) view.findViewById(R.id.radio_lband_off)).isChecked());

            // The L2 switch starts checked, so this click turns it off.
            view.findViewById(R.id.layout_l2_frequence).performClick();
            view.findViewById(R.id.rtx_lband).performClick();
            view.findViewById(R.id.imagebtn_config).performClick();
            // All four commands must have been sent within 5 seconds; the order in which they went
            // out is not checked.
            assertTrue(link.waitFor(() -> link.sent("$PASHS,GL2,OFF") && link.sent("$PASHS,GLB,ON")
                    && link.sent("$PASHS,PPP,RTX") && link.sent("$PASHS,LBN,USE,RTX,ON"), 5000));
            assertEquals(1, PreferenceStore.getStatusLBand(activity));

            // Opening again goes through the same wait on the progress indicator, so the checks
            // below see the state shown after a fresh query.
            View again = open(activity, link);
            assertFalse(((Switch) again.findViewById(R.id.switchL2)).isChecked());
            assertTrue(((RadioButton) again.findViewById(R.id.radio_lband_rtx)).isChecked());
        }
        // an SP80 has no L-band row at all
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(View.GONE, open(activity, link).findViewById(R.id.layout_l_band).getVisibility());
        }
    }

    @Test
    public void providerIsLockedWhileAnLbandCorrectionIsUsed() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.setTrs("2.1", "01.02.2024", "01.02.2030");
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            // the RTX L-band correction is in use
            PreferenceStore.storeSelectedCorrectionType(ConnectedReceiver.app(), 4);
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            View view = open(activity, link);
            // Both the radio buttons and the rows around them must be disabled, so neither can
            // change the provider.
            for (int id : new int[] {R.id.radio_lband_rtx, R.id.radio_lband_trs, R.id.radio_lband_off,
                    R.id.rtx_lband, R.id.trs_lband, R.id.off_lband})
                assertFalse(view.findViewById(id).isEnabled());
        }
    }
}
