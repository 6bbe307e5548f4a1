/*
 * Exercises the send-command screen over a link to an SP60 model. A query that gets a reply fills
 * the response field and raises no alert, while text with no reply ends in the no-response alert.
 * The wake lock taken while the screen is open is released on pause. A reply that arrives while
 * the activity is stopped still reaches the response view, and the OK button is visible after
 * resume. The open helper clicks the settings row and returns the fragment's view after a short
 * link idle.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.ReceiverStandIn;

/**
 * Settings → Send commands: a typed command goes to the receiver (command 53) and its reply is
 * shown; text that brings no reply gives "no response".
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommandSettingsFragmentTest {

    /**
     * The fragment is expected to be present after 100 ms of link time; otherwise getView would be
     * called on null and throw a NullPointerException.
     */
    private static View open(SettingsActivity activity, ConnectedReceiver link) throws Exception {
        activity.findViewById(R.id.layout_send_command).performClick();
        link.idle(100);
        return activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_SEND_COMMAND_FRAGMENT_TAG).getView();
    }

    @Test
    public void replyIsShownAndNoReplyIsReported() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP60"), "SP60")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View view = open(activity, link);
            EditText command = view.findViewById(R.id.txtCommand);
            TextView response = view.findViewById(R.id.txtResponse);
            View ok = view.findViewById(R.id.btnOk);

            command.setText("$PASHQ,RID");
            ok.performClick();
            // The OK button becoming visible again marks the end of the exchange, and the reply is
            // checked only after that.
            assertTrue(link.waitFor(() -> ok.getVisibility() == View.VISIBLE, 10000));
            assertTrue(response.getText().toString(), response.getText().toString().startsWith("$PASHR,RID,SP60,"));
            // A command that gets a reply must not also raise an alert.
            assertNull(ConnectedReceiver.alert());

            // This text draws no reply from the receiver model, so the screen reports no response.
            command.setText("hello");
            ok.performClick();
            assertTrue(link.waitFor(() -> ConnectedReceiver.alert() != null, 10000));
            assertEquals(activity.getString(R.string.no_response), ConnectedReceiver.alert());
        }
    }

    @Test
    public void screenWakeLockIsLetGoWhenTheScreenIsLeft() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP60"), "SP60")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            open(controller.get(), link);
            // The latest wake lock is the one taken when the send-command screen opened.
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());

            // Pause alone is enough to release the lock; stop is not needed.
            controller.pause();
            assertFalse(lock.isHeld());
        }
    }

    @Test
    public void replyThatComesWhileTheScreenIsLeftIsShown() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP60"), "SP60")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            View view = open(controller.get(), link);
            TextView response = view.findViewById(R.id.txtResponse);
            ((EditText) view.findViewById(R.id.txtCommand)).setText("$PASHQ,RID");
            view.findViewById(R.id.btnOk).performClick();

            // the user switches to another app before the reply comes
            controller.pause().stop();
            // The TextView reference from before the stop is checked, so the reply must be written
            // into that same view.
            assertTrue(link.waitFor(() -> response.getText().toString().startsWith("$PASHR,RID,SP60,"), 10000));
            controller.start().resume();
            // After start and resume, the OK button is shown again, ready for the next command.
            assertEquals(View.VISIBLE, view.findViewById(R.id.btnOk).getVisibility());
        }
    }
}
