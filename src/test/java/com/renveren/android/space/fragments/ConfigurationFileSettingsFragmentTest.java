package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ReceiverStandIn;
import static org.junit.Assert.assertFalse;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Settings → Configuration file: the *.txt files of the Download folder are listed, the chosen
 * one goes to the receiver line by line (command 10) and its result comes back in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationFileSettingsFragmentTest {

    /**
     * Creates the Download folder if needed and writes the text as US-ASCII, replacing any file
     * with the same name.
     */
    private static File download(String name, String text) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /**
     * Taps the Configuration file row, lets the link run 100 ms and returns the view of the
     * fragment found by its tag.
     */
    private static View open(SettingsActivity activity, ConnectedReceiver link) throws Exception {
        activity.findViewById(R.id.layout_configuration_file).performClick();
        link.idle(100);
        return activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_CONFIGURATION_FILE_FRAGMENT_TAG).getView();
    }

    /** Picks the file, enters the period and taps OK. */
    private static void pick(View view, String name, String period) {
        // Clicks every row whose item equals the name. If no row matches, nothing is selected
        // before OK is pressed.
        ListView list = view.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ((EditText) view.findViewById(R.id.etxtPeriodOfTime)).setText(period);
        view.findViewById(R.id.btnOk).performClick();
    }

    /** Sends the file once and returns the result dialog's message. */
    private static String run(View view, ConnectedReceiver link, String name) throws Exception {
        // An empty period sends the file once. The repeat test passes "1" and gets repeated runs.
        pick(view, name, "");
        return result(link);
    }

    private static String result(ConnectedReceiver link) throws Exception {
        // Waits up to 15000 ms for ConnectedReceiver to report an alert message.
        assertTrue("result shown", link.waitFor(() -> ConnectedReceiver.alert() != null, 15000));
        String message = ConnectedReceiver.alert();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        link.idle(50);
        return message;
    }

    private static String expected(SettingsActivity activity, int text, String name) {
        // Example: for ok.txt and file_sending_is_successful the result reads the success string,
        // a line break, the results string, a space and "ok.txt.log".
        return activity.getString(text) + "\n" + activity.getString(R.string.the_results_are_in_the_file) + " " + name + ".log";
    }

    @Test
    public void scriptGoesLineByLineAndANakGivesTheNakResult() throws Exception {
        // ok.txt uses CRLF line ends and has a wait line between the two commands, while
        // refused.txt uses LF only.
        download("ok.txt", "$PASHS,GLO,OFF\r\nwait 0\r\n$PASHS,GAL,OFF\r\n");
        download("refused.txt", "$PASHS,QZS,OFF\n$PASHQ,XYZ\n$PASHS,BDS,OFF\n");
        // Not a .txt file, so it must not be listed.
        download("notes.md", "not a script");
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View view = open(activity, link);
            ListView list = view.findViewById(R.id.listView1);
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                names.add(list.getAdapter().getItem(i));
            assertTrue(names.toString(), names.contains("ok.txt") && names.contains("refused.txt") && !names.contains("notes.md"));

            // Commands counted before the run, so commandsSince returns only those this run sent.
            int before = link.receiver.commands().size();
            assertEquals(expected(activity, R.string.file_sending_is_successful, "ok.txt"), run(view, link, "ok.txt"));
            List<String> sent = link.commandsSince(before);
            // The commands are sent in the order of the file's lines.
            assertTrue(sent.toString(), sent.indexOf("$PASHS,GLO,OFF") < sent.indexOf("$PASHS,GAL,OFF"));

            // the refused query does not stop the script, but its result is the NAK
            assertEquals(expected(activity, R.string.command_is_naked, "refused.txt"), run(view, link, "refused.txt"));
            assertTrue(link.sent("$PASHQ,XYZ") && link.sent("$PASHS,BDS,OFF"));
        }
    }

    @Test
    public void repeatedScriptIsCountedUntilCancel() throws Exception {
        download("repeat.txt", "$PASHS,SBA,ON\r\n");
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View view = open(activity, link);
            // A period of "1" makes the script run again and again until it is cancelled.
            pick(view, "repeat.txt", "1");

            TextView count = view.findViewById(R.id.etxtCurrentScript);
            // The counter label reads the executed-scripts string followed by the count, here 2.
            String twice = activity.getString(R.string.Number_of_scripts_executed) + "2";
            assertTrue(link.waitFor(() -> twice.equals(count.getText().toString()), 10000));
            // Cancel stops the repetition and produces the interrupted result.
            view.findViewById(R.id.btnCancel).performClick();
            assertEquals(expected(activity, R.string.file_sending_is_interrupted, "repeat.txt"), result(link));
        }
    }

    @Test
    public void unreadableFileGivesItsMessage() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // a folder with a script's name is listed but cannot be read
        assertTrue(new File(dir, "folder.txt").mkdirs());
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View view = open(activity, link);

            assertEquals(expected(activity, R.string.cannot_open_config_file, "folder.txt"), run(view, link, "folder.txt"));
            // After the failure the OK button is visible again for a new attempt.
            assertEquals(View.VISIBLE, view.findViewById(R.id.btnOk).getVisibility());
        }
    }

    @Test
    public void screenStaysOnOnlyWhileTheScreenIsShown() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            open(controller.get(), link);
            // Opening the screen acquires a wake lock that is held.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            // the user switches to another app
            controller.pause().stop();
            // Pausing and stopping the activity releases it.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void resultThatComesWhileTheScreenIsLeftIsShownOnReturn() throws Exception {
        download("ok.txt", "$PASHS,GLO,OFF\r\n");
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP80"), "SP80")) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            View view = open(controller.get(), link);
            // The script is started before the activity is paused and stopped.
            pick(view, "ok.txt", "");

            // the user switches to another app before the script has gone
            controller.pause().stop();
            // OK becomes visible again when the script has finished, even with the activity
            // stopped.
            assertTrue(link.waitFor(() -> view.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE, 15000));
            controller.start().resume();
            // The result that arrived while the activity was stopped is shown after start and
            // resume.
            assertEquals(expected(controller.get(), R.string.file_sending_is_successful, "ok.txt"), result(link));
        }
    }
}
