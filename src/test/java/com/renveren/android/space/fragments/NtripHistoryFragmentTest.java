/*
 * Seeds one NTRIP history row through SpaceContentProvider, walks SettingsActivity to the NTRIP
 * history screen and checks that the list shows that row. It then long-presses the row, confirms
 * the dialog, and checks that the adapter, the empty-state text and the database all agree the
 * entry is gone. The main looper is idled after each navigation or dialog step, so fragment
 * transactions and dialogs have settled before the next view lookup.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.dbstore.SpaceContentProvider;
import com.renveren.android.space.entity.NtripHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings → Correction → NTRIP lists the connections stored in the database; a long press and
 * OK delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripHistoryFragmentTest {

    @Test
    public void storedEntryIsListedAndGoneAfterConfirmedDelete() {
        Application app = RuntimeEnvironment.getApplication();
        // The row is stored before the activity is built, so it is already in the database when
        // the history fragment opens.
        SpaceContentProvider.getInstance(app).insertOrReplaceNtripHistory(new NtripHistory(null,
                "caster.example.net", "Home caster", "2101", "MNT1", "user", "secret", ""));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.layout_correction_info).performClick();
        // Idling commits the correction screen's fragment transaction, so the NTRIP radio button
        // exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.radio_ntrip).performClick();
        activity.findViewById(R.id.imagebtnconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NtripHistoryFragment fragment = (NtripHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_NTRIP_HISTORY_FRAGMENT_TAG);
        assertNotNull(fragment);
        ListView list = (ListView) fragment.getView().findViewById(R.id.lvConnectionDetails);
        assertEquals(1, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row, so the friendly name can
        // be read without depending on the ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Home caster", ((TextView) row.findViewById(R.id.txtFriendlyName)).getText().toString());

        // The listener is called directly instead of simulating a touch; position 0 and id 0
        // address the single stored row.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The same ListView reference is checked again, so a count of 0 shows that its adapter was
        // updated in place.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.txtNoConnection).getVisibility());
        assertTrue(SpaceContentProvider.getInstance(app).getAllNtripHistories().isEmpty());
    }
}
