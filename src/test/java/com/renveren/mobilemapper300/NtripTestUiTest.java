/*
 * Walks the NTRIP screens end to end, using Robolectric activities. Each child activity is built
 * from the intent its parent started; when it finishes, its result is handed back by hand. The
 * first test serves one RTCM frame from a local caster. It fills in the connection form, picks the
 * mount point from the caster's source table, and saves the connection. It then picks the
 * connection from the list and waits for the frame to reach the receiver and for MainActivity to
 * show the connection as connected. The second test saves two results under one name and checks
 * that the list holds one entry, which returns the later port.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.Str2str;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.ReceiverStandIn;

/**
 * The driver's own test UI for NTRIP: MainActivity's Connect → ConnectActivity → New →
 * NtripConnectionActivity, whose mount point comes from SelectMountPointActivity's source table;
 * the saved connection picked from the list is started by MainActivity through GpsService.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripTestUiTest {

    /**
     * Fails if the parent started a different activity. Otherwise it builds the expected one from
     * the started intent, so its extras arrive as sent.
     */
    private static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands what child finished with back to the activity that started it. */
    private static void answer(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's result code and intent to the parent, as if the child had returned
        // normally.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savedCasterFromTheSourceTableIsConnected() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("SP80");
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        byte[] frame = Str2str.rtcm3(1004, 40, false);
        String str = "STR;MNT1;MNT1;RTCM 3;1004(1);2;GPS;NET;DEU;50.0;8.0;1;0;sNTRIP;none;B;N;2400;";
        // A port not in use, shared by the caster and the form's port field.
        int port = Str2str.freePort();
        // Both the connection and the caster are closed when the test ends, whether it passes or
        // fails.
        try (ConnectedReceiver rig = new ConnectedReceiver(receiver, "SP80");
             Str2str caster = Str2str.caster(port, "user:pass", "MNT1", str)) {
            // The caster has this frame to send once a client connects to MNT1.
            caster.serve(frame);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // first it asks for the mock-location settings
            shadowOf(main).getNextStartedActivityForResult();

            // The menu item starts ConnectActivity for a result.
            shadowOf(main).clickMenuItem(R.id.action_connect);
            ShadowActivity.IntentForResult toList = shadowOf(main).getNextStartedActivityForResult();
            ConnectActivity list = open(ConnectActivity.class, toList);
            shadowOf(list).clickMenuItem(R.id.action_new);
            ShadowActivity.IntentForResult toForm = shadowOf(list).getNextStartedActivityForResult();
            NtripConnectionActivity form = open(NtripConnectionActivity.class, toForm);
            type(form, R.id.name, "Home caster");
            type(form, R.id.address, "127.0.0.1");
            type(form, R.id.port, String.valueOf(port));
            type(form, R.id.username, "user");
            type(form, R.id.password, "pass");
            // Takes the mount-point field's parent and clicks its last child, which must be the
            // control that opens the source table.
            ViewGroup fields = (ViewGroup) form.findViewById(R.id.mountpoint).getParent();
            fields.getChildAt(fields.getChildCount() - 1).performClick();

            ShadowActivity.IntentForResult toTable = shadowOf(form).getNextStartedActivityForResult();
            SelectMountPointActivity table = open(SelectMountPointActivity.class, toTable);
            ListView mounts = table.getListView();
            // The table is filled from the caster, so the test waits up to 10 seconds for MNT1 to
            // be the first item.
            assertTrue("source table listed", rig.waitFor(() -> "MNT1".equals(mounts.getAdapter().getItem(0)), 10000));
            mounts.performItemClick(null, 0, 0);
            // The table's result fills in the form's mount-point field.
            answer(form, toTable, table);
            assertEquals("MNT1", ((TextView) form.findViewById(R.id.mountpoint)).getText().toString());
            // The done item must finish the form with its result, as answer() asserts.
            shadowOf(form).clickMenuItem(R.id.action_done);
            answer(list, toForm, form);

            ListView saved = list.getListView();
            // The newly saved connection is listed under its name.
            assertEquals("Home caster", saved.getAdapter().getItem(0));
            saved.performItemClick(null, 0, 0);
            // The list's choice goes back to MainActivity, which starts the connection.
            answer(main, toList, list);

            // Waits up to 20 seconds until the served frame turns up in what the receiver was
            // sent.
            assertTrue("corrections reach the receiver", rig.waitFor(() -> Str2str.contains(receiver.corrections(), frame), 20000));
            // Runs the pending main-looper work, so the status views are updated before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Home caster", ((TextView) main.findViewById(R.id.ntrip_name)).getText().toString());
            assertEquals(main.getString(R.string.connected), ((TextView) main.findViewById(R.id.ntrip_status)).getText().toString());
        }
    }

    @Test
    public void aConnectionSavedAgainUnderItsNameIsChosenWithItsNewSettings() {
        ConnectActivity list = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        for (String port : new String[] {"2101", "2102"}) {
            shadowOf(list).clickMenuItem(R.id.action_new);
            ShadowActivity.IntentForResult toForm = shadowOf(list).getNextStartedActivityForResult();
            // Hands the list a form result directly, with its fields under these extra keys,
            // instead of opening the form.
            shadowOf(list).receiveResult(toForm.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("com.renveren.mobilemapper300.NTRIP_NAME", "Home caster")
                    .putExtra("com.renveren.mobilemapper300.IP_ADDRESS", "127.0.0.1")
                    .putExtra("com.renveren.mobilemapper300.IP_PORT", port)
                    .putExtra("com.renveren.mobilemapper300.NTRIP_USER", "user")
                    .putExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD", "pass")
                    .putExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT", "MNT1")
                    .putExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD", ""));
        }

        ListView saved = list.getListView();
        // The second save, under the same name, replaced the first rather than adding a second
        // entry.
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(null, 0, 0);
        // Choosing the entry returns port 2102, the setting from the later save.
        assertEquals("2102", shadowOf(list).getResultIntent().getStringExtra("com.renveren.mobilemapper300.IP_PORT"));
    }
}
