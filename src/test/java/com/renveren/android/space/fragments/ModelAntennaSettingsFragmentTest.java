/*
 * With the external antenna flag stored as true, opens the External antenna model list from
 * Settings, picks SPGA Rover and confirms it. It then checks the ANP command sent to an MB2
 * ReceiverStandIn, the model name Settings shows afterwards and the antenna name stored in
 * preferences.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReceiverStandIn;

/**
 * An MB2 with an external antenna: Settings → External antenna model sends the chosen model
 * (command 20), and Settings shows the model the receiver then reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelAntennaSettingsFragmentTest {

    @Test
    public void chosenModelIsSentAndShownInSettings() throws Exception {
        // Stored before SettingsActivity is built, on the context that ConnectedReceiver.app()
        // returns.
        PreferenceStore.storeStatusExternalAntenna(ConnectedReceiver.app(), true);
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("MB2"), "MB2")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The half-pole row is expected to be hidden in this external-antenna case.
            assertEquals(View.GONE, activity.findViewById(R.id.layout_use_half_pole).getVisibility());
            activity.findViewById(R.id.layout_antenna_model).performClick();
            link.idle(100);

            View view = activity.getSupportFragmentManager()
                    .findFragmentByTag(SettingsBaseActivity.CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG).getView();
            ListView list = view.findViewById(R.id.listViewAnntennas);
            // Scans the adapter for the entry SPGA Rover; position keeps the last match.
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if ("SPGA Rover".equals(list.getAdapter().getItem(i)))
                    position = i;
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            view.findViewById(R.id.imagebtn_Ok).performClick();

            // The entry listed as SPGA Rover goes out as SPP135000.00, the same name later found
            // stored in preferences.
            assertTrue(link.waitFor(() -> link.sent("$PASHS,2,ANP,OWN,SPP135000.00"), 5000));
            // back in Settings, which asks the receiver for the model it now has
            assertTrue(link.waitFor(() -> "SPGA Rover".equals(
                    ((TextView) activity.findViewById(R.id.txtAntennaModelEntered)).getText().toString()), 10000));
            // Preferences hold the sent name, not the label that the list and Settings show.
            assertEquals("SPP135000.00", PreferenceStore.getExternalAntennaName(activity));
        }
    }
}
