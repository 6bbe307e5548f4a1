package com.renveren.android.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.fragments.SkyPlotFragment;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.modal.ListViewHolder;
import com.welvavex.skyplot.common.Satellite;
import com.welvavex.skyplot.common.Satellite.SatelliteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReceiverStandIn;

/** The launcher's three tabs and its action-bar icons, fed by the epochs of a connected SP80. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Row index of the list in tab 1 (position) or 2 (correction): its first or second value. */
    static String row(LauncherActivity activity, int tab, int index, boolean second) {
        // Pager pages carry fragment tags of the form "android:switcher:<pager id>:<position>", so
        // a page is found without a reference to its adapter; tabs 1 and 2 are lists, while tab 0
        // is the sky plot.
        ListFragment page = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        ListViewHolder holder = (ListViewHolder) page.getListAdapter().getItem(index);
        // The flag selects getSecondaryText2, otherwise getSecondaryText1; for example, row 1 of
        // tab 1 holds the latitude first and the longitude second.
        return second ? holder.getSecondaryText2() : holder.getSecondaryText1();
    }

    static int imageRes(LauncherActivity activity, int id) {
        // The shadow keeps the resource id the drawable was created from, so icons are compared by
        // resource and not by image content.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsAndIconsShowTheReceiversEpochs() throws Exception {
        Application app = ConnectedReceiver.app();
        ReceiverStandIn sp80 = new ReceiverStandIn("SP80");
        // The expected strings below are derived from these values: separation is added to the
        // altitude, the sigmas give HRMS and VRMS, knots give the speed, and age and baseId fill
        // the correction tab.
        ReceiverStandIn.Fix fix = new ReceiverStandIn.Fix(-33.8568, 151.2153, 20.0, 4);
        fix.separation = 22.0;
        fix.sigmaLat = 0.006;
        fix.sigmaLon = 0.008;
        fix.sigmaAlt = 0.015;
        fix.knots = 1.0;
        fix.age = 2.0;
        fix.baseId = 17;
        sp80.setFix(fix);
        sp80.addSatellite("SGP", 5, 120, 45, 44, 38, true);
        sp80.addSatellite("SGP", 12, 200, 30, 40, 35, true);
        sp80.addSatellite("SGL", 70, 300, 20, 38, 0, false);
        // The 80 reappears later as the battery drawable's level.
        sp80.setPower(0, 80, -1);
        CorrectionServerCredentialsParam ntrip = new CorrectionServerCredentialsParam();
        ntrip.setHostname("caster.example.net");
        ntrip.setPort("2101");
        ntrip.setMountpoint("MNT1");
        // Stored before connecting, so the correction tab lists this NTRIP connection.
        PreferenceStore.storeLastSelectedCorrectionType(app, 0);
        PreferenceStore.storeLastSuccessfulConnectionParam(app, ntrip);

        try (ConnectedReceiver connected = new ConnectedReceiver(sp80, "SP80")) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity activity = controller.get();
            ImageView battery = activity.findViewById(R.id.iv_battery);
            // "-" is the placeholder shown before any fix; up to 15000 ms are allowed for the
            // first epochs and the battery reply.
            assertTrue("a fix and the battery shown", connected.waitFor(() -> !"-".equals(row(activity, 1, 1, false))
                    && battery.getVisibility() == View.VISIBLE, 15000));

            // Position: DMS, altitude above the ellipsoid, HRMS/VRMS from GST, speed from knots
            assertEquals("SP80 stand-in", row(activity, 1, 0, false));
            // 0.8568 × 60 = 51.408', and 0.408 × 60 = 24.48", giving 33°51'24.4800"; the negative
            // latitude is shown as S.
            assertEquals("33°51'24.4800\"S", row(activity, 1, 1, false));
            // 0.2153 × 60 = 12.918', and 0.918 × 60 = 55.08", giving 151°12'55.0800"E.
            assertEquals("151°12'55.0800\"E", row(activity, 1, 1, true));
            // The 20.0 altitude plus the 22.0 separation gives 42.000 m above the ellipsoid.
            assertEquals("42.000 m", row(activity, 1, 2, false));
            // HRMS is sqrt(0.006² + 0.008²) = 0.010; VRMS on the next line is the 0.015 sigmaAlt.
            assertEquals("0.010 m", row(activity, 1, 4, false));
            assertEquals("0.015 m", row(activity, 1, 4, true));
            // 1.0 knot is 0.5144 m/s, shown with three decimals.
            assertEquals("0.514 m/s", row(activity, 1, 5, false));
            assertEquals("RTK fixed", row(activity, 1, 6, false));
            // Correction: the last NTRIP connection, with age and station of the epochs
            assertEquals(Arrays.asList("caster.example.net", "2101", "MNT1", "2 s", "17", "Disconnected"), Arrays.asList(
                    row(activity, 2, 0, false), row(activity, 2, 1, false), row(activity, 2, 3, false),
                    row(activity, 2, 5, false), row(activity, 2, 5, true), row(activity, 2, 6, false)));

            // Skyplot: three tracked, two used, all plotted, the GPS bars of the SNR plot
            SkyPlotFragment skyplot = (SkyPlotFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            View view = skyplot.getView();
            assertEquals("3", ((TextView) view.findViewById(R.id.txtTrackedNo)).getText().toString());
            assertEquals("2", ((TextView) view.findViewById(R.id.txtUsedNo)).getText().toString());
            // The time depends on the clock, so only its HH:mm shape is checked.
            assertTrue(((TextView) view.findViewById(R.id.txtTime)).getText().toString().matches("\\d\\d:\\d\\d"));
            // ReflectionHelpers reads the plot views' private fields by name, so renaming those
            // fields breaks these lines.
            List<Satellite> plotted = ReflectionHelpers.getField(view.findViewById(R.id.view_skyplot), "mSatelliteList");
            assertEquals(3, plotted.size());
            Collection<?> bars = ReflectionHelpers.getField(view.findViewById(R.id.view_snrplot), "mSnrData");
            // Only the two "SGP" satellites are counted, because the SNR plot starts on GPS.
            assertEquals(2, bars.size());
            List<SatelliteType> cycle = new ArrayList<>();
            // Seven clicks step through the six other types and wrap back to GPS, which checks
            // both the order and the wrap-around.
            for (int i = 0; i < 7; i++) {
                view.findViewById(R.id.btn_snr_next).performClick();
                cycle.add(skyplot.getCurrentSatelliteType());
            }
            assertEquals(Arrays.asList(SatelliteType.GLONASS, SatelliteType.GALILEO, SatelliteType.SBAS, SatelliteType.BeiDou,
                    SatelliteType.QZSS, SatelliteType.IRNSS, SatelliteType.GPS), cycle);

            // the legend of an SP80 has no RTX or TERIAsat row
            view.findViewById(R.id.btn_legend).performClick();
            Intent legend = shadowOf(activity).getNextStartedActivity();
            SatelliteInfoActivity info = Robolectric.buildActivity(SatelliteInfoActivity.class, legend).setup().get();
            // The SP80 legend hides the RTX row but keeps the IRNSS row; PopupsTest checks other
            // receivers.
            assertEquals(View.GONE, info.findViewById(R.id.rl_rtx_used_unused).getVisibility());
            assertEquals(View.VISIBLE, info.findViewById(R.id.rl_irnss_used_unused).getVisibility());

            // icons: battery level, signal connected; the antenna icon shows on a serial link only
            assertEquals(R.drawable.battery_status, imageRes(activity, R.id.iv_battery));
            // 80 is the second argument given to setPower.
            assertEquals(80, battery.getDrawable().getLevel());
            assertEquals(R.drawable.signal_connected, imageRes(activity, R.id.iv_signal));
            assertEquals(View.GONE, activity.findViewById(R.id.iv_antenna).getVisibility());
            // The launcher is torn down inside the try block, while the link is still open, before
            // close runs.
            controller.pause().stop().destroy();
        }
    }
}
