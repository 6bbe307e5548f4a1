package com.renveren.android.space.fragments;

import static com.renveren.android.space.fragments.NtripCorrectionTest.fragment;
import static com.renveren.android.space.fragments.NtripCorrectionTest.idle;
import static com.renveren.android.space.fragments.NtripCorrectionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.dbstore.SpaceContentProvider;
import com.renveren.android.space.entity.DipHistory;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ReceiverStandIn;

/**
 * Settings → Correction → Direct IP against str2str as a plain TCP server of a CMR stream: a new
 * server is added and connected, then listed in the history and deleted from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DipCorrectionTest {

    /**
     * Each tap is followed by idling so the next view exists. The radio must be chosen before the
     * config button opens the Direct IP history.
     */
    private static SettingsActivity openDipHistory(SettingsActivity activity) {
        activity.findViewById(R.id.layout_correction_info).performClick();
        idle();
        activity.findViewById(R.id.radio_dip).performClick();
        activity.findViewById(R.id.imagebtnconfig).performClick();
        idle();
        return activity;
    }

    @Test
    public void serverIsAddedConnectedListedAndDeleted() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("SP85");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        // Two distinct CMR frames, so the check below can tell that both arrived.
        byte[] c1 = Str2str.cmr(40, 1);
        byte[] c2 = Str2str.cmr(70, 2);
        int port = Str2str.freePort();
        // The connection and the server are both closed at the end, even after a failure.
        try (ConnectedReceiver rig = new ConnectedReceiver(receiver, "SP85");
             Str2str server = Str2str.tcpServer(port)) {
            server.serve(c1, c2);
            SettingsActivity activity = openDipHistory(Robolectric.buildActivity(SettingsActivity.class).setup().get());

            activity.findViewById(R.id.imagebtnaddNew).performClick();
            idle();
            // The form fragment is found by its tag, and its fields are filled in as typed text.
            Fragment form = fragment(activity, SettingsBaseActivity.CURRENT_DIP_FRAGMENT_TAG);
            type(form, R.id.etxtFriendlyName, "Base");
            type(form, R.id.etxtHostName, "127.0.0.1");
            type(form, R.id.etxtPortNumber, String.valueOf(port));
            form.getView().findViewById(R.id.btnOk).performClick();
            // Five seconds of main-looper time let the form close and the connection start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // Waits up to 20000 ms until the receiver has got more than three times the bytes of
            // both frames together and the application reports the correction link as connected.
            assertTrue("CMR reaches the receiver", rig.waitFor(() -> receiver.corrections().length > 3 * (c1.length + c2.length)
                    && SpaceApplication.INSTANCE.isCorrectionSerConnected(), 20000));
            // The bytes received consist of the two served frames.
            assertTrue(Str2str.madeOf(receiver.corrections(), c1, c2));
            // Connecting saved one history entry with the typed host.
            List<DipHistory> history = SpaceContentProvider.getInstance(activity).getAllDipHistories();
            assertEquals(1, history.size());
            assertEquals("127.0.0.1", history.get(0).getHostname());

            // Opening the history again shows the saved entry.
            openDipHistory(activity);
            ListView list = (ListView) activity.findViewById(R.id.lvConnectionDetails);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Base", ((TextView) row.findViewById(R.id.txtFriendlyName)).getText().toString());
            // The long-click listener is called directly with the first row, position 0 and id 0.
            list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
            idle();
            // Confirming the dialog's positive button deletes the entry.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // The entry is gone from both the list and the content provider.
            assertEquals(0, list.getAdapter().getCount());
            assertTrue(SpaceContentProvider.getInstance(activity).getAllDipHistories().isEmpty());
        }
    }
}
