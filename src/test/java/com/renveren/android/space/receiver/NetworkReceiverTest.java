package com.renveren.android.space.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.mobilemapper300.GpsService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * When the network comes back after a loss, the last correction that connected is started again.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void networkBackRestartsTheLastSuccessfulCorrection() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("SP60");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        // One frame is both what the caster serves and what the final check looks for in the
        // receiver's corrections.
        byte[] frame = Str2str.rtcm3(1004, 40, false);
        int port = Str2str.freePort();
        try (ConnectedReceiver rig = new ConnectedReceiver(receiver, "SP60");
             Str2str caster = Str2str.caster(port, null, "MNT1")) {
            caster.serve(frame);
            Context app = SpaceApplication.INSTANCE;
            CorrectionServerCredentialsParam last = new CorrectionServerCredentialsParam();
            last.setHostname("127.0.0.1");
            last.setPort(String.valueOf(port));
            last.setMountpoint("MNT1");
            // The caster's host, port and mountpoint are stored as the last successful connection,
            // so that is the caster a restart should reach.
            PreferenceStore.storeLastSuccessfulConnectionParam(app, last);
            // Correction type 0 is stored as both the last selected and the selected type, so both
            // preferences agree on what to restart.
            PreferenceStore.storeLastSelectedCorrectionType(app, 0);
            PreferenceStore.storeSelectedCorrectionType(app, 0);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, GpsService.class);
            // The ActivityManager shadow now reports GpsService as a running service, so a lookup
            // of running services finds it.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            Robolectric.buildActivity(SettingsActivity.class).setup();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is kept here so it can be put back after the simulated
            // loss.
            NetworkInfo network = connectivity.getActiveNetworkInfo();

            // A null active network is what the app sees during the loss, before the first
            // CONNECTIVITY_ACTION broadcast.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The pause before the check gives a wrongly started correction time to show up, so an
            // empty result means nothing was started.
            rig.idle(2000);
            assertEquals("nothing started without a network", 0, receiver.corrections().length);

            // The saved network info is restored, and the second broadcast reports the network as
            // back.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The test passes once the frame the caster served appears among the receiver's
            // corrections, within the 20000 limit given to waitFor.
            assertTrue("restarted", rig.waitFor(() -> Str2str.contains(receiver.corrections(), frame), 20000));
        }
    }
}
