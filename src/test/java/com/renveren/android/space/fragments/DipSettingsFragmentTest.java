/*
 * Drives the settings screens by clicks to the Direct IP add form, enters a port one above 65535
 * and checks that the form refuses it: an alert with the port message, focus back on the port
 * field, and no Direct IP history saved.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;
import com.renveren.android.space.dbstore.SpaceContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings → Correction → Direct IP → Add refuses a port outside 1–65535. */
@RunWith(RobolectricTestRunner.class)
public class DipSettingsFragmentTest {

    @Test
    public void portOutOfRangeIsRefused() {
        // Called before the activity is built; this test opens no ConnectedReceiver link.
        ConnectedReceiver.app();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.layout_correction_info).performClick();
        // Each click that opens a screen is followed by idling the main looper, so the posted
        // fragment change has run before the next view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.radio_dip).performClick();
        activity.findViewById(R.id.imagebtnconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.imagebtnaddNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View form = activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_DIP_FRAGMENT_TAG).getView();
        ((EditText) form.findViewById(R.id.etxtHostName)).setText("192.0.2.10");
        ((EditText) form.findViewById(R.id.etxtFriendlyName)).setText("Base");
        ((EditText) form.findViewById(R.id.etxtPortNumber)).setText("65536");
        // 65536 is the smallest value past the allowed 1–65535 and the other fields are filled, so
        // only the port can fail here.
        form.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.please_enter_port_no), ConnectedReceiver.alert());
        assertTrue(form.findViewById(R.id.etxtPortNumber).hasFocus());
        // An empty history shows the refused entry was not written through the content provider.
        assertTrue(SpaceContentProvider.getInstance(activity).getAllDipHistories().isEmpty());
    }
}
