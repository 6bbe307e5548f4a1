package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;
import static org.junit.Assert.assertNotNull;

/**
 * SBAS and L-band corrections: the receiver is told to use them and the choice is stored; the
 * correction server that was running is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class LbandSbasTest {

    private static ReceiverStandIn mb2() {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        return receiver;
    }

    /** The set commands the receiver got after the first `from` commands (queries left out). */
    private static List<String> settings(ConnectedReceiver rig, int from) {
        // Only "$PASHS," lines are kept, so queries the app sends in the meantime do not shift the
        // expected list.
        return rig.commandsSince(from).stream().filter(c -> c.startsWith("$PASHS,")).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs what the clicks posted to the main looper before the next view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sbasFromSettingsStopsTheRunningCorrection() throws Exception {
        // The caster serves this frame, and its bytes are later searched for in the receiver's
        // corrections to prove that NTRIP data reached it.
        byte[] frame = Str2str.rtcm3(1004, 40, false);
        int port = Str2str.freePort();
        try (ConnectedReceiver rig = new ConnectedReceiver(mb2(), "MB2");
             Str2str caster = Str2str.caster(port, null, "MNT1")) {
            caster.serve(frame);
            Context app = SpaceApplication.INSTANCE;
            CorrectionServerCredentialsParam ntrip = new CorrectionServerCredentialsParam();
            ntrip.setHostname("127.0.0.1");
            ntrip.setPort(String.valueOf(port));
            ntrip.setMountpoint("MNT1");
            // Type 0 is stored as both the selected and the last type, together with the caster's
            // address, as a running NTRIP setup would leave them.
            PreferenceStore.storeSelectedCorrectionType(app, 0);
            PreferenceStore.storeLastSelectedCorrectionType(app, 0);
            PreferenceStore.storeLastSuccessfulConnectionParam(app, ntrip);
            SpaceApplication.INSTANCE.startCorrectionService(ntrip);
            // Up to 20000 ms are allowed for the service to connect to the caster and relay the
            // frame.
            assertTrue("NTRIP running", rig.waitFor(() -> Str2str.contains(rig.receiver.corrections(), frame), 20000));
            // The count is taken only once NTRIP is running, so its traffic before the switch is
            // left out.
            int from = rig.receiver.commands().size();

            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.findViewById(R.id.layout_correction_info).performClick();
            idle();
            activity.findViewById(R.id.radio_sbas).performClick();
            activity.findViewById(R.id.imagebtnconfig).performClick();

            // Waits until exactly two set commands arrive, then compares them in order.
            assertTrue(rig.waitFor(() -> settings(rig, from).size() == 2, 5000));
            assertEquals(Arrays.asList("$PASHS,SBA,ON", "$PASHS,GLB,OFF"), settings(rig, from));
            assertEquals(3, PreferenceStore.getLastSelectedCorrectionType(activity));
            // Choosing SBAS also clears the stored NTRIP connection.
            assertNull(PreferenceStore.getLastSuccessfulConnectionParam(activity));
            // The first pause gives the stop time to take effect; the corrections counted after it
            // must not grow during the next 1500 ms.
            rig.idle(1000);
            int received = rig.receiver.corrections().length;
            rig.idle(1500);
            assertEquals("no corrections after the stop", received, rig.receiver.corrections().length);
        }
    }

    @Test
    public void rtxLbandFromQuickSetup() throws Exception {
        // Called before the activity is built, so the application is set up; the returned value is
        // not needed here.
        ConnectedReceiver.app();
        QuickSetupActivity activity = Robolectric.buildActivity(QuickSetupActivity.class).setup().get();
        try (ConnectedReceiver rig = new ConnectedReceiver(mb2(), "MB2")) {
            // the receiver step (connecting from its device list) is another test's job: here the
            // receiver is connected already, and Next leads to the correction step
            activity.findViewById(R.id.btn_next).performClick();
            idle();
            // Counted after Next, so traffic caused by reaching the correction step is left out.
            int from = rig.receiver.commands().size();
            activity.findViewById(R.id.radio_rtx_lband).performClick();
            activity.findViewById(R.id.imagebtnconfig).performClick();

            // RTX L-band sends four set commands, compared in the order they were sent.
            assertTrue(rig.waitFor(() -> settings(rig, from).size() == 4, 5000));
            assertEquals(Arrays.asList("$PASHS,GLB,ON", "$PASHS,PPP,RTX", "$PASHS,LBN,USE,RTX,ON", "$PASHS,SBA,OFF"), settings(rig, from));
            assertEquals(4, PreferenceStore.getLastSelectedCorrectionType(activity));
            // Applying the choice from Quick setup stores status 1 and moves on to
            // ApplySettingsActivity.
            assertEquals(1, PreferenceStore.getQuickSetupStatus(activity));
            assertEquals(ApplySettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rtxLbandChosenForAnotherReceiverLeavesTheCorrectionScreenUsable() throws Exception {
        try (ConnectedReceiver rig = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            // RTX L-band was chosen with an MB2; the SP80 now connected has no L-band
            PreferenceStore.storeSelectedCorrectionType(SpaceApplication.INSTANCE, 4);
            // Type 4 is the value the RTX L-band choice stores in the MB2 test.
            PreferenceStore.storeLastSelectedCorrectionType(SpaceApplication.INSTANCE, 4);
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.findViewById(R.id.layout_correction_info).performClick();
            idle();

            // The screen must still build its radio buttons even though the stored choice names a
            // source the SP80 lacks.
            assertNotNull(activity.findViewById(R.id.radio_sbas));
            int from = rig.receiver.commands().size();
            activity.findViewById(R.id.radio_sbas).performClick();
            activity.findViewById(R.id.imagebtnconfig).performClick();
            // Only the SBA ON command is required here, so contains is used instead of an exact
            // list.
            assertTrue(rig.waitFor(() -> settings(rig, from).contains("$PASHS,SBA,ON"), 5000));
        }
    }
}
