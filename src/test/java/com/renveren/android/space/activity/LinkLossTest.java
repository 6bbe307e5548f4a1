package com.renveren.android.space.activity;

import static com.renveren.android.space.activity.LauncherActivityTest.imageRes;
import static com.renveren.android.space.activity.LauncherActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/** The receiver goes out of range and comes back while the launcher shows its fixes. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {

    @Test
    public void silentReceiverIsReportedLostThenRestored() throws Exception {
        ConnectedReceiver.app();
        ReceiverStandIn sp60 = new ReceiverStandIn("SP60");
        sp60.setFix(new ReceiverStandIn.Fix(48.1173, 11.5167, 545.4, 1));
        sp60.setPower(0, 60, -1);

        try (ConnectedReceiver connected = new ConnectedReceiver(sp60, "SP60")) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity activity = controller.get();
            View battery = activity.findViewById(R.id.iv_battery);
            // The fix and battery must show first; otherwise the later "-" and GONE checks would
            // prove nothing.
            assertTrue(connected.waitFor(() -> !"-".equals(row(activity, 1, 1, false)) && battery.getVisibility() == View.VISIBLE, 15000));

            sp60.goSilent();
            // Up to 15000 ms are allowed for the app to notice the silence.
            assertTrue("loss reported", connected.waitFor(() -> !SpaceApplication.INSTANCE.isConnected(), 15000));
            assertEquals("The receiver is disconnected.", ConnectedReceiver.alert());
            assertEquals(R.drawable.signal_disconnected, imageRes(activity, R.id.iv_signal));
            assertEquals(View.GONE, battery.getVisibility());
            // The latitude falls back to the "-" placeholder once the link is lost.
            assertEquals("-", row(activity, 1, 1, false));
            // no reconnect is reported while it stays silent
            connected.idle(3000);
            assertFalse(SpaceApplication.INSTANCE.isConnected());

            sp60.comeBack();
            // Reconnecting is given up to 20000 ms.
            assertTrue("restored", connected.waitFor(() -> SpaceApplication.INSTANCE.isConnected(), 20000));
            assertEquals(R.drawable.signal_connected, imageRes(activity, R.id.iv_signal));
            // The signal icon is checked as soon as the link returns, but new fixes may come
            // later, so the latitude is polled separately.
            assertTrue("fixes again", connected.waitFor(() -> !"-".equals(row(activity, 1, 1, false)), 10000));
            controller.pause().stop().destroy();
        }
    }
}
