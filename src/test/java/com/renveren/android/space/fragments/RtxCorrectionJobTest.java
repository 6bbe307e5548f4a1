/*
 * For each of three RTX-over-IP services, starts a Str2str caster on that service's port and mount
 * point and serves a generated CMR stream. It then walks Settings to the RTX IP screen, picks the
 * service and applies it, and waits until the same bytes reach the receiver and the stored last
 * successful mount point matches. The idle helper is shared from NtripCorrectionTest. One activity
 * and one receiver link serve all three rounds, while each caster is closed before the next one
 * starts.
 */
package com.renveren.android.space.fragments;

import static com.renveren.android.space.fragments.NtripCorrectionTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.common.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * Settings → Correction → RTX over IP: each of the three services connects to the RTX caster the
 * app names, which the test run resolves to this machine (src/test/resources/hosts), where
 * str2str serves the service's mount point on its port.
 */
@RunWith(RobolectricTestRunner.class)
public class RtxCorrectionJobTest {

    @Test
    public void eachServiceConnectsToItsMountPoint() throws Exception {
        // The three arrays are parallel: index i gives the radio button, mount point and port of
        // one service.
        int[] radios = {R.id.radio_rtxip, R.id.radio_rtxeu, R.id.radio_rtxna};
        String[] mounts = {"RTXIP", "RTXEU", "RTXNA"};
        int[] ports = {2101, 2102, 2102};
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        try (ConnectedReceiver rig = new ConnectedReceiver(receiver, "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            for (int i = 0; i < 3; i++) {
                // These bytes are the ones looked for in the receiver's corrections below.
                byte[] rtx = Str2str.cmr(50, i);
                String mount = mounts[i];
                // Try-with-resources closes the caster at the end of each round, which frees port
                // 2102 before RTXNA uses it after RTXEU.
                try (Str2str caster = Str2str.caster(ports[i], null, mount,
                        "STR;" + mount + ";" + mount + ";CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;")) {
                    caster.serve(rtx);
                    activity.findViewById(R.id.layout_correction_info).performClick();
                    idle();
                    activity.findViewById(R.id.radio_rtx_ip).performClick();
                    activity.findViewById(R.id.imagebtnconfig).performClick();
                    idle();
                    activity.findViewById(radios[i]).performClick();
                    activity.findViewById(R.id.imagebtnconfig).performClick();
                    // idleFor advances the main looper's clock by 5 seconds, so tasks posted with
                    // a delay after applying the service also run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

                    // Both the corrections and the stored mount point must match within one
                    // 20-second wait.
                    assertTrue(mount + " stream reaches the receiver", rig.waitFor(() -> Str2str.contains(receiver.corrections(), rtx)
                            && mount.equals(PreferenceStore.getLastSuccessfulConnectionParam(activity).getMountpoint()), 20000));
                    assertEquals(1, PreferenceStore.getLastSelectedCorrectionType(activity));
                }
            }
        }
    }
}
