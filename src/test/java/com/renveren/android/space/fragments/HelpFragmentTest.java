/*
 * Opens Help from Settings and checks that its WebView loads the app's help asset. The loaded URL
 * must be the android_asset path of the name in help_file_name, and that asset must open and hold
 * HTML.
 */
package com.renveren.android.space.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.SettingsActivity;
import com.renveren.android.space.activity.SettingsBaseActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings → Help shows the help page of the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpPageFromAssetsIsShown() throws Exception {
        // Called before the activity is built; this test opens no receiver link.
        ConnectedReceiver.app();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.layout_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HelpFragment fragment = (HelpFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsBaseActivity.CURRENT_SETTINGS_HELP_TAG);
        WebView web = fragment.getView().findViewById(R.id.help_text);
        // the page is loaded from a thread that posts back to the main looper
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5000 ms, idling the looper on each 20 ms pass so the posted load can
        // run; if it never runs, the URL stays null and the assertion below fails.
        while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String name = activity.getString(R.string.help_file_name);
        assertEquals("file:///android_asset/" + name, shadowOf(web).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open(name)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            String html = new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("<html"));
        }
    }
}
