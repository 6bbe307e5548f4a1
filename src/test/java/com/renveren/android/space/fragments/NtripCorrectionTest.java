/*
 * Runs the NTRIP correction screens against a local Str2str caster and an MB2 ReceiverStandIn that
 * is set up fresh for each test. One test adds a caster through its source table, then checks
 * which RTCM3 frames reach the receiver, which history row is stored and what the launcher's
 * Correction tab shows. Another connects a stored history entry and reconnects after editing it to
 * point at a second caster. The last checks that an edit with an empty host is refused. The static
 * helpers are shared with NtripErrorTest through static imports.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.Str2str;
import com.renveren.android.space.activity.LauncherActivity;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.dbstore.SpaceContentProvider;
import com.renveren.android.space.entity.NtripHistory;
import com.renveren.android.space.modal.ListViewHolder;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;
import static org.junit.Assert.assertNull;
import com.renveren.android.space.common.PreferenceStore;

/**
 * Settings → Correction → NTRIP against str2str as the caster, with the stand-in receiver
 * connected: a new caster picked from its source table, and a stored one connected from the
 * history.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripCorrectionTest {

    /**
     * Two source table lines separated by semicolons; this one's mount point, ABC1, lacks mnt, so
     * the search filter drops it.
     */
    static final String STR_OTHER = "STR;ABC1;ABC1;CMR+;0(1);2;GPS;NET;DEU;50.0;8.0;0;0;sNTRIP;none;B;N;2400;";
    /**
     * The line for MNT1, the mount the caster serves; it is the entry picked, and it must end up
     * verbatim as the stored history's strrecord.
     */
    static final String STR_MNT1 = "STR;MNT1;MNT1;RTCM 3;1004(1);2;GPS;NET;DEU;50.0;8.0;1;0;sNTRIP;none;B;N;2400;";
    /**
     * Frames built by Str2str.rtcm3; A and C are the ones expected at the receiver.
     */
    static final byte[] A = Str2str.rtcm3(1004, 40, false);
    /**
     * B, the only frame built with true as the last argument, is the one the check after the
     * connection expects to be left out.
     */
    static final byte[] B = Str2str.rtcm3(1005, 19, true);
    static final byte[] C = Str2str.rtcm3(1012, 60, false);

    /**
     * Opened in setUp and closed in tearDown, so each test gets its own link.
     */
    private ConnectedReceiver rig;
    /**
     * Assigned only by tests that start a caster; tearDown closes it only when it is set.
     */
    private Str2str caster;

    @Before
    public void setUp() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn("MB2");
        // This first fix carries no age or base id; the first test later replaces it with one that
        // does.
        receiver.setFix(new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 1));
        rig = new ConnectedReceiver(receiver, "MB2");
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
        if (caster != null)
            caster.close();
    }

    /**
     * Reaches the NTRIP connection list through correction info, the NTRIP radio and then the
     * config button, idling after each screen change.
     */
    static SettingsActivity openNtrip() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.layout_correction_info).performClick();
        idle();
        activity.findViewById(R.id.radio_ntrip).performClick();
        activity.findViewById(R.id.imagebtnconfig).performClick();
        idle();
        return activity;
    }

    static Fragment fragment(SettingsActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Casts the view to EditText, so id must name an edit field.
     */
    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static void idle() {
        // Runs the main looper's pending tasks, among them posted fragment transactions, so that
        // the views looked up next exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newCasterFromFilteredSourceTableConnectsAndIsStored() throws Exception {
        int port = Str2str.freePort();
        // The caster accepts user:pass on MNT1 and lists both STR lines in its source table.
        caster = Str2str.caster(port, "user:pass", "MNT1", STR_OTHER, STR_MNT1);
        caster.serve(A, B, C);
        SettingsActivity activity = openNtrip();

        activity.findViewById(R.id.imagebtnaddNew).performClick();
        idle();
        Fragment form = fragment(activity, SettingsBaseActivity.CURRENT_NTRIP_FRAGMENT_TAG);
        type(form, R.id.etxtFriendlyName, "Home caster");
        type(form, R.id.etxtHostName, "127.0.0.1");
        type(form, R.id.etxtPortNumber, String.valueOf(port));
        form.getView().findViewById(R.id.btnSourceTable).performClick();
        idle();

        Fragment table = fragment(activity, SettingsBaseActivity.CURRENT_STATE_SOURCE_TABLE_ENTRY_TAG);
        ListView list = (ListView) table.getView().findViewById(R.id.list_view);
        // the two STR lines, and the list's footer
        assertTrue("source table listed", rig.waitFor(() -> list.getCount() == 3, 10000));
        // Typing mnt leaves two rows: the MNT1 line and the footer.
        type(table, R.id.inputSearch, "mnt");
        assertTrue("filtered", rig.waitFor(() -> list.getCount() == 2, 5000));
        // Position 0 is the MNT1 row left by the filter.
        list.performItemClick(null, 0, 0);
        idle();

        Fragment credentials = fragment(activity, SettingsBaseActivity.CURRENT_STATE_MOUNTPOINT_ENTRY_TAG);
        // The mount point field is filled from the picked STR line.
        assertEquals("MNT1", ((EditText) credentials.getView().findViewById(R.id.etxtMountPoint)).getText().toString());
        type(credentials, R.id.etxtUsername, "user");
        type(credentials, R.id.etxtPassword, "pass");
        credentials.getView().findViewById(R.id.btnOk).performClick();
        // the app starts the correction 5 s after stopping the old one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // More bytes than three rounds of A and C shows that the stream kept flowing, and the
        // connected flag must also be set.
        assertTrue("corrections reach the receiver", rig.waitFor(() -> rig.receiver.corrections().length > 3 * (A.length + C.length)
                && SpaceApplication.INSTANCE.isCorrectionSerConnected(), 20000));
        // the frame with the bad CRC is not passed on
        assertTrue(Str2str.madeOf(rig.receiver.corrections(), A, C));
        // Exactly one history row is expected, holding the form's name, mount point and user and
        // the STR line picked from the table.
        List<NtripHistory> history = SpaceContentProvider.getInstance(activity).getAllNtripHistories();
        assertEquals(1, history.size());
        assertEquals("Home caster", history.get(0).getFriendlyname());
        assertEquals("MNT1", history.get(0).getMountpoint());
        assertEquals("user", history.get(0).getUsername());
        assertEquals(STR_MNT1, history.get(0).getStrrecord());

        // the receiver, corrected, reports the base station and the age of its corrections
        ReceiverStandIn.Fix fixed = new ReceiverStandIn.Fix(50.1, 8.6, 110.0, 4);
        // An age of 1.0 is expected in the tab as 1 followed by the first_letter_second string.
        fixed.age = 1.0;
        // A base id of 25 is what the station id row must show.
        fixed.baseId = 25;
        rig.receiver.setFix(fixed);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages;
        // this is the page at position 2.
        ListFragment tab = (ListFragment) launcher.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        Map<String, String> shown = new HashMap<>();
        // Each row holds two label–value pairs, and both go into shown; polling stops once the
        // station id reads 25, and the other rows are then read from the same map.
        assertTrue("Correction tab filled", rig.waitFor(() -> {
            for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
                ListViewHolder row = (ListViewHolder) tab.getListAdapter().getItem(i);
                shown.put(row.getPrimaryText1(), row.getSecondaryText1());
                shown.put(row.getPrimaryText2(), row.getSecondaryText2());
            }
            return "25".equals(shown.get(launcher.getString(R.string.station_id)));
        }, 5000));
        assertEquals("127.0.0.1", shown.get(launcher.getString(R.string.host_name)));
        assertEquals(String.valueOf(port), shown.get(launcher.getString(R.string.port_number)));
        assertEquals("MNT1", shown.get(launcher.getString(R.string.mountpoint)));
        assertEquals("1 " + launcher.getString(R.string.first_letter_second), shown.get(launcher.getString(R.string.age)));
        assertEquals(launcher.getString(R.string.connected), shown.get(launcher.getString(R.string.status)));
    }

    @Test
    public void historyEntryExpandsConnectsAndReconnectsAfterEdit() throws Exception {
        int port = Str2str.freePort();
        caster = Str2str.caster(port, "user:pass", "MNT1", STR_MNT1);
        caster.serve(A);
        int port2 = Str2str.freePort();
        byte[] d = Str2str.rtcm3(1033, 30, false);
        // A second caster on another port serves MNT2 and frame d and is used as the edit target;
        // try-with-resources closes it, and the first caster is closed in tearDown.
        try (Str2str caster2 = Str2str.caster(port2, "user:pass", "MNT2", STR_MNT1.replace("MNT1", "MNT2"))) {
            caster2.serve(d);
            // The stored entry points at the first caster, so connecting from the history must
            // deliver A.
            SpaceContentProvider.getInstance(rig.service()).insertOrReplaceNtripHistory(new NtripHistory(null,
                    "127.0.0.1", "Home caster", String.valueOf(port), "MNT1", "user", "pass", STR_MNT1));
            SettingsActivity activity = openNtrip();

            ListView list = selectFirstEntry(activity);
            View row = list.getAdapter().getView(0, null, list);
            // Selecting the entry expands its connection detail, which shows the mount point.
            assertEquals(View.VISIBLE, row.findViewById(R.id.rl_connection_detail).getVisibility());
            assertEquals("MNT1", ((TextView) row.findViewById(R.id.txtMountPointValue)).getText().toString());
            // imagebtnnext connects the selected entry; the 5 s idle covers the delayed start, as
            // in the first test.
            activity.findViewById(R.id.imagebtnnext).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue("connected from the history", rig.waitFor(() -> Str2str.contains(rig.receiver.corrections(), A)
                    && SpaceApplication.INSTANCE.isCorrectionSerConnected(), 20000));

            // Goes back through correction info and config without reselecting the NTRIP radio.
            activity.findViewById(R.id.layout_correction_info).performClick();
            idle();
            activity.findViewById(R.id.imagebtnconfig).performClick();
            idle();
            selectFirstEntry(activity);
            activity.findViewById(R.id.imagebtnedit).performClick();
            idle();
            Fragment edit = fragment(activity, SettingsBaseActivity.CURRENT_NTRIP_FRAGMENT_TAG);
            assertTrue(edit instanceof NtripEditSettingsFragment);
            type(edit, R.id.etxtPortNumber, String.valueOf(port2));
            type(edit, R.id.etxtMountPoint, "MNT2");
            edit.getView().findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // Frame d comes only from the second caster, so seeing it proves the edited port and
            // mount point were used.
            assertTrue("reconnected to the edited caster", rig.waitFor(() -> Str2str.contains(rig.receiver.corrections(), d), 20000));
            List<NtripHistory> history = SpaceContentProvider.getInstance(activity).getAllNtripHistories();
            // Still one row: the edit replaced the entry instead of adding a new one.
            assertEquals(1, history.size());
            assertEquals(String.valueOf(port2), history.get(0).getPort());
            assertEquals("MNT2", history.get(0).getMountpoint());
        }
    }

    private static ListView selectFirstEntry(SettingsActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvConnectionDetails);
        // Fails unless exactly one history entry is listed; performItemClick with a null view
        // selects row 0.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        return list;
    }

    @Test
    public void editedEntryWithoutHostIsNotSaved() throws Exception {
        SpaceContentProvider.getInstance(rig.service()).insertOrReplaceNtripHistory(new NtripHistory(null,
                "127.0.0.1", "Home caster", "2101", "MNT1", "user", "pass", STR_MNT1));
        SettingsActivity activity = openNtrip();
        selectFirstEntry(activity);
        activity.findViewById(R.id.imagebtnedit).performClick();
        idle();
        Fragment edit = fragment(activity, SettingsBaseActivity.CURRENT_NTRIP_FRAGMENT_TAG);
        // Clears the host of an otherwise complete stored entry.
        type(edit, R.id.etxtHostName, "");
        edit.getView().findViewById(R.id.btnOk).performClick();
        idle();

        assertEquals(activity.getString(R.string.please_enter_host_name_or_ip_address), ConnectedReceiver.alert());
        // Null NTRIP settings show that the edit was not saved.
        assertNull(PreferenceStore.getNtripSettings(activity));
    }
}
