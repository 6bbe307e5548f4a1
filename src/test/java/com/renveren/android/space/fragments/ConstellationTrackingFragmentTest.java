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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings → Constellation tracking shows what the receiver tracks (no switch where it reports
 * nothing), sends a toggled constellation with command 24 and shows the receiver's new state when
 * opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstellationTrackingFragmentTest {

    /**
     * The fragment is captured through a one-element array because the polling lambda can only
     * assign into an effectively final variable. The wait lasts up to 15000 ms.
     */
    private static ConstellationTrackingFragment open(SettingsActivity activity, ConnectedReceiver link) throws Exception {
        activity.findViewById(R.id.layout_constellation_tracking).performClick();
        ConstellationTrackingFragment[] fragment = new ConstellationTrackingFragment[1];
        assertTrue("state shown", link.waitFor(() -> {
            fragment[0] = (ConstellationTrackingFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(SettingsBaseActivity.CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG);
            return fragment[0] != null && fragment[0].getView() != null
                    && fragment[0].getView().findViewById(R.id.l_galileo_progress).getVisibility() == View.GONE;
        }, 15000));
        return fragment[0];
    }

    @Test
    public void galileoTurnedOffIsSentAndReadBack() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.lacks("QZS");
        try (ConnectedReceiver link = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            View view = open(activity, link).getView();
            // MB2 has no IRNSS: its row is not shown and not asked for
            assertEquals(View.GONE, view.findViewById(R.id.layout_irnss_tracking).getVisibility());
            // No IRNSS query was sent at any time while the screen was open.
            assertFalse(link.sent("$PASHQ,IRN"));
            // a constellation the receiver reports no state for has no switch
            assertEquals(View.GONE, view.findViewById(R.id.switchQzss).getVisibility());
            Switch galileo = view.findViewById(R.id.switchGalileo);
            assertTrue(galileo.isChecked());
            assertTrue(((Switch) view.findViewById(R.id.switchGps)).isChecked());

            // Tapping the row toggles the Galileo switch from on to off.
            view.findViewById(R.id.layout_galileo_tracking).performClick();
            int before = link.receiver.commands().size();
            // The config button sends the change, and the wait lasts up to 5000 ms for the GAL OFF
            // command.
            view.findViewById(R.id.imagebtn_config).performClick();
            assertTrue(link.waitFor(() -> link.sent("$PASHS,GAL,OFF"), 5000));
            // only the toggled constellation goes out
            for (String command : link.commandsSince(before))
                assertFalse(command, command.matches("\\$PASHS,(GPS|GLO|SBA|BDS|QZS|IRN),.*"));

            // Opening the screen again asks the receiver anew, so the switches reflect its new
            // state.
            View again = open(activity, link).getView();
            assertFalse(((Switch) again.findViewById(R.id.switchGalileo)).isChecked());
            assertTrue(((Switch) again.findViewById(R.id.switchGlonass)).isChecked());
        }
    }

    @Test
    public void stateIsShownAfterLeavingTheAppWhileItIsAskedFor() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity activity = controller.get();
            activity.findViewById(R.id.layout_constellation_tracking).performClick();
            // Runs the queued tap so the fragment starts asking for the state before the pause.
            shadowOf(Looper.getMainLooper()).idle();
            // the user leaves and comes back before the receiver's state has arrived
            controller.pause().resume();

            View view = activity.getSupportFragmentManager()
                    .findFragmentByTag(SettingsBaseActivity.CURRENT_CONSTELLATION_TRACKING_FRAGMENT_TAG).getView();
            // The state still arrives and is shown in the same view, within 15000 ms.
            assertTrue("state shown", link.waitFor(
                    () -> view.findViewById(R.id.l_galileo_progress).getVisibility() == View.GONE, 15000));
            assertTrue(((Switch) view.findViewById(R.id.switchGps)).isChecked());
        }
    }
}
