/*
 * Checks the alert shown for four NTRIP failures. connectTyped runs a Str2str caster on a free
 * port with a ReceiverStandIn link, enters a mount point and password by hand, and reads the alert
 * once the correction status passes CONNECTED. sourceTableOf asks a host for its source table
 * where the request cannot succeed, then polls for the alert. The screens are reached with
 * NtripCorrectionTest's helpers.
 */
package com.renveren.android.space.fragments;

import static com.renveren.android.space.fragments.NtripCorrectionTest.STR_MNT1;
import static com.renveren.android.space.fragments.NtripCorrectionTest.fragment;
import static com.renveren.android.space.fragments.NtripCorrectionTest.openNtrip;
import static com.renveren.android.space.fragments.NtripCorrectionTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.receiver.CorrectionReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ReceiverStandIn;

/**
 * What the user is told when an NTRIP connection cannot be made: wrong mount point, wrong
 * password (the caster's 401), unknown host, no network.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripErrorTest {

    /** The NTRIP form of a new caster, filled in. */
    private static Fragment newCaster(SettingsActivity activity, String host, int port) {
        // Opens the add form from the NTRIP list that openNtrip left on screen.
        activity.findViewById(R.id.imagebtnaddNew).performClick();
        NtripCorrectionTest.idle();
        Fragment form = fragment(activity, SettingsBaseActivity.CURRENT_NTRIP_FRAGMENT_TAG);
        type(form, R.id.etxtFriendlyName, "Caster");
        type(form, R.id.etxtHostName, host);
        type(form, R.id.etxtPortNumber, String.valueOf(port));
        return form;
    }

    /**
     * Returns the message of the latest dialog only while that dialog is showing; returns null
     * when none was made or it was dismissed.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Connects through the typed mount point entry and returns the alert the activity shows. */
    private static String connectTyped(String mount, String password) throws Exception {
        // Each call builds its own receiver and caster, and try-with-resources closes both after
        // the alert text is read.
        ReceiverStandIn receiver = new ReceiverStandIn("SP80");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        int port = Str2str.freePort();
        try (ConnectedReceiver rig = new ConnectedReceiver(receiver, "SP80");
             Str2str caster = Str2str.caster(port, "user:pass", "MNT1", STR_MNT1)) {
            SettingsActivity activity = openNtrip();
            // btnMountPoint skips the source table and opens the mount point entry directly.
            newCaster(activity, "127.0.0.1", port).getView().findViewById(R.id.btnMountPoint).performClick();
            NtripCorrectionTest.idle();
            Fragment entry = fragment(activity, SettingsBaseActivity.CURRENT_STATE_MOUNTPOINT_ENTRY_TAG);
            type(entry, R.id.etxtMountPoint, mount);
            type(entry, R.id.etxtUsername, "user");
            type(entry, R.id.etxtPassword, password);
            entry.getView().findViewById(R.id.btnOk).performClick();
            // Idles 5 s of looper time to cover the delayed start of the correction.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Statuses above CONNECTED are treated as failures; the boolean from waitFor is
            // ignored, so after a timeout the method still reads whatever alert is up.
            rig.waitFor(() -> SpaceApplication.INSTANCE.getCorrectionStatus() > CorrectionReceiver.CONNECTED, 20000);
            return alert();
        }
    }

    private static String sourceTableOf(String host) throws InterruptedException {
        SettingsActivity activity = openNtrip();
        // Port 2101 is used with no caster started, so no table can arrive.
        newCaster(activity, host, 2101).getView().findViewById(R.id.btnSourceTable).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10000 ms, idling the looper so that posted dialogs appear; returns null
        // if none shows.
        while (alert() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            NtripCorrectionTest.idle();
        }
        return alert();
    }

    @Test
    public void wrongMountPointIsReported() throws Exception {
        String alert = connectTyped("NOPE", "pass");

        // The caster serves only MNT1, so NOPE must give the invalid mount point status.
        assertEquals(CorrectionReceiver.INVALID_MOUNT_POINT, SpaceApplication.INSTANCE.getCorrectionStatus());
        assertEquals(SpaceApplication.INSTANCE.getString(R.string.connection_to_server_failed_due_to_invalid_mount_point), alert);
    }

    @Test
    public void wrongPasswordGivesTheCastersInvalidAuthStatus() throws Exception {
        // The mount point is right but the password is wrong, so the caster's 401 must map to
        // INVALID_AUTHENTICATION.
        String alert = connectTyped("MNT1", "wrong");

        assertEquals(CorrectionReceiver.INVALID_AUTHENTICATION, SpaceApplication.INSTANCE.getCorrectionStatus());
        assertEquals(SpaceApplication.INSTANCE.getString(R.string.connection_to_server_failed_due_to_invalid_credentials), alert);
    }

    @Test
    public void unknownHostIsReported() throws Exception {
        // No receiver link is opened here; app() is called before any activity is built.
        ConnectedReceiver.app();

        // caster.invalid uses a top-level name that is reserved never to resolve.
        assertEquals(SpaceApplication.INSTANCE.getString(R.string.error_internet_connectivity_unknown_host), sourceTableOf("caster.invalid"));
    }

    @Test
    public void noNetworkIsReported() throws Exception {
        Context app = ConnectedReceiver.app();
        // Clearing the active network makes the connectivity alert the expected one, even though
        // the host is local.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(app.getString(R.string.please_check_your_internet_connectivity), sourceTableOf("127.0.0.1"));
    }
}
