/*
 * Opens the antenna height screen through onSettingsClick(3), types a height and confirms it, then
 * checks the result against a ReceiverStandIn link. 1.75 is sent as an ANH command with three
 * decimals and stored, 6.6 is refused with the range alert, and a comma value in a German locale
 * comes back reformatted after a pause and resume.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Locale;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ReceiverStandIn;

/**
 * Antenna height (the Settings row is hidden; SettingsActivity opens the screen as that row's
 * click does): a valid height is stored and sent to the receiver, one out of range is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightSettingsFragmentTest {

    /**
     * Shared by the two confirm tests: the fragment is looked up by its tag after link.idle, so
     * the screen must be shown by then, and it is returned so a caller can check that it stays
     * resumed.
     */
    private static HeightSettingsFragment enter(SettingsActivity activity, ConnectedReceiver link, String height) throws Exception {
        activity.onSettingsClick(3);
        link.idle(50);
        HeightSettingsFragment fragment = (HeightSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_ANT_HEIGHT_FRAGMENT_TAG);
        ((EditText) fragment.getView().findViewById(R.id.etxtAntHeight)).setText(height);
        fragment.getView().findViewById(R.id.imagebtnconfig).performClick();
        return fragment;
    }

    @Test
    public void validHeightIsStoredAndSent() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            enter(activity, link, "1.75");

            // 1.75 is expected on the link as 1.750, with three decimals.
            assertTrue(link.waitFor(() -> link.sent("$PASHS,ANH,1.750"), 5000));
            assertEquals(1.75, PreferenceStore.getAntennaHeight(activity), 1e-9);
            // Finding the Settings receiver row again shows that the screen went back to Settings
            // after a valid height.
            assertNotNull(activity.findViewById(R.id.layout_receiver));
        }
    }

    @Test
    public void heightOutOfRangeIsRefused() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            HeightSettingsFragment fragment = enter(activity, link, "6.6");
            // The extra idle gives a wrongly sent command time to reach the link before the
            // negative check below.
            link.idle(300);

            assertEquals(activity.getString(R.string.antenna_height_range), ConnectedReceiver.alert());
            assertTrue(fragment.isResumed());
            // The height still reads -1, not 6.6, so the refused value was not stored.
            assertEquals(-1, PreferenceStore.getAntennaHeight(activity), 1e-9);
            assertFalse(link.sent("$PASHS,ANH"));
        }
    }

    @Test
    public void commaHeightWithTwoIntegerDigitsSurvivesResume() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator; the old default is restored in
        // finally so later tests do not run under it.
        Locale.setDefault(Locale.GERMANY);
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity activity = controller.get();
            activity.onSettingsClick(3);
            link.idle(50);
            EditText field = activity.findViewById(R.id.etxtAntHeight);
            field.setText("06,5");

            controller.pause().resume();
            link.idle(50);

            // After resume the field is rewritten: the leading zero of 06 is dropped and four
            // decimals are shown, so 06,5 becomes 6,5000.
            assertEquals("6,5000", field.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
