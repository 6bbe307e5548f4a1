package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Util;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/** The popups the launcher opens from its icons and from the sky plot legend button. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(LauncherActivity launcher, int icon, Class<T> popup) {
        launcher.findViewById(icon).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Fails with the class name if the icon started a different screen.
        assertEquals(popup.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(popup, intent).setup().get();
    }

    @Test
    public void receiverBatteryAndLegendOfAnSp85WithTeriasat() throws Exception {
        ConnectedReceiver.app();
        ReceiverStandIn sp85 = new ReceiverStandIn("SP85");
        sp85.setFix(new ReceiverStandIn.Fix(48.1173, 11.5167, 545.4, 1));
        sp85.addSatellite("SGP", 5, 120, 45, 44, 38, true);
        sp85.setFirmware("S85-2.10");
        sp85.setOptions("NCJL");
        // The 31122030 expiry of option J matches the Full RTK date expected below; the 01012020
        // expiry of option C lies in the past.
        sp85.setOptionExpiry('C', "01012020");
        sp85.setOptionExpiry('J', "31122030");
        sp85.setTrs("3.1", "15.03.2024", "30.06.2031");
        sp85.setPower(0, 80, 45);
        sp85.setExternalAntenna("CON", 42);

        try (ConnectedReceiver connected = new ConnectedReceiver(sp85, "SP85")) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity launcher = controller.get();
            assertTrue("battery shown", connected.waitFor(() -> launcher.findViewById(R.id.iv_battery).getVisibility() == View.VISIBLE, 15000));
            // The result is not asserted; this wait only gives the RTX status up to 5000 ms to
            // arrive before the popup reads it.
            connected.waitFor(() -> SpaceApplication.INSTANCE.getRtxSubscribStatus() == 1, 5000);

            ReceiverInfoActivity receiver = open(launcher, R.id.iv_signal, ReceiverInfoActivity.class);
            Calendar rtk = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes every field, so rtk is midnight UTC on 31 December 2030 and is
            // formatted through the same Util.getDateTxt as the popup.
            rtk.clear();
            rtk.set(2030, Calendar.DECEMBER, 31);
            assertEquals("SP85 stand-in", text(receiver, R.id.tv_receiver));
            assertEquals("S85-2.10", text(receiver, R.id.tv_msl_version));
            assertEquals("Receiver connected", text(receiver, R.id.tv_status));
            assertEquals("Full RTK  " + Util.getDateTxt(rtk.getTime()), text(receiver, R.id.tv_rtk_option));
            assertEquals("CenterPoint RTX", text(receiver, R.id.tv_rtx_option));
            // the RTX option ran out in 2020
            assertEquals("Expired", text(receiver, R.id.tv_subscription));
            assertEquals("3.1", text(receiver, R.id.tv_trs_version));
            // Only the prefix is compared, not the date that follows it.
            assertTrue(text(receiver, R.id.tv_trs_subscription).startsWith("Valid until "));

            BatteryInfoActivity battery = open(launcher, R.id.iv_battery, BatteryInfoActivity.class);
            assertEquals("Internal battery", text(battery, R.id.tv_type));
            // "80% + 45%" joins the second and third setPower arguments.
            assertEquals("80% + 45%", text(battery, R.id.tv_capacity));

            launcher.findViewById(R.id.btn_legend).performClick();
            SatelliteInfoActivity legend = Robolectric.buildActivity(SatelliteInfoActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            // The SP85 shows all four rows, including RTX and TERIAsat, which the SP80 legend in
            // LauncherActivityTest hides.
            for (int row : new int[] {R.id.rl_galileo_used_unused, R.id.rl_rtx_used_unused, R.id.rl_teriasat_used_unused, R.id.rl_irnss_used_unused})
                assertEquals(View.VISIBLE, legend.findViewById(row).getVisibility());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void externalAntennaOfAnMb2() throws Exception {
        ConnectedReceiver.app();
        ReceiverStandIn mb2 = new ReceiverStandIn("MB2");
        mb2.setFix(new ReceiverStandIn.Fix(48.1173, 11.5167, 545.4, 1));
        mb2.setExternalAntenna("CON", 42);

        try (ConnectedReceiver connected = new ConnectedReceiver(mb2, "MB2")) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity launcher = controller.get();
            // The AST query shows that the app has asked for the antenna state, and the 500 ms
            // idle lets the reply come back.
            assertTrue(connected.waitFor(() -> connected.sent("$PASHQ,AST"), 10000));
            connected.idle(500);

            // the antenna icon itself shows on a serial link only; its popup is kept current
            ExternalAntennaInfoActivity antenna = open(launcher, R.id.iv_antenna, ExternalAntennaInfoActivity.class);
            assertEquals("Connected", text(antenna, R.id.tv_status));
            assertEquals("42", text(antenna, R.id.tv_level));
            // The state changes after the popup is already open, and the popup is polled for up to
            // 10000 ms until it shows "Shorted".
            mb2.setExternalAntenna("SHR", 0);
            assertTrue(connected.waitFor(() -> "Shorted".equals(text(antenna, R.id.tv_status)), 10000));

            launcher.findViewById(R.id.btn_legend).performClick();
            SatelliteInfoActivity legend = Robolectric.buildActivity(SatelliteInfoActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            assertEquals(View.VISIBLE, legend.findViewById(R.id.rl_rtx_used_unused).getVisibility());
            // The MB2 legend shows RTX but hides IRNSS, the reverse of the SP80.
            assertEquals(View.GONE, legend.findViewById(R.id.rl_irnss_used_unused).getVisibility());
            controller.pause().stop().destroy();
        }
    }
}
