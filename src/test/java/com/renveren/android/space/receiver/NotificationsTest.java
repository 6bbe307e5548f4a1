package com.renveren.android.space.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renveren.android.space.ConnectedReceiver;
import com.renveren.android.space.R;
import com.renveren.android.space.activity.LauncherActivity;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.mobilemapper300.GpsService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

import stubs.ReceiverStandIn;

/**
 * What GpsService reports while the app is in the background becomes a notification, with its
 * text, that opens LauncherActivity; GpsService itself runs with its own foreground notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Shared by setUp and every helper; reset for each test by setUp.
     */
    private Application app;
    private GpsService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = ConnectedReceiver.app();
        PreferenceStore.storeQuickSetupStatus(app, 0);
        service = Robolectric.setupService(GpsService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the notification posted under id in answer to action, or null if none was posted.
     */
    private Notification report(String action, int id) {
        // Clearing first matters because ids 301 and 302 are reused across actions, so a
        // notification left from an earlier report could otherwise pass the check.
        notifications.cancelAll();
        service.sendBroadcast("com.renveren.mobilemapper300." + action);
        // Idling the main looper delivers the broadcast and runs whatever it posts before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow returns null when nothing is posted under that id, which the foreground test
        // relies on.
        return shadowOf(notifications).getNotification(id);
    }

    /**
     * text is a string resource id, compared through app.getString with the notification's content
     * text.
     */
    private void assertShown(String action, int id, int text) {
        Notification notification = report(action, id);
        assertNotNull(action, notification);
        ShadowNotification shown = shadowOf(notification);
        assertEquals(app.getString(R.string.app_name), shown.getContentTitle().toString());
        // The action is used as the assertion message, so a failure names the report that went
        // wrong.
        assertEquals(action, app.getString(text), shown.getContentText().toString());
        // The saved intent inside the content PendingIntent must target LauncherActivity, so
        // tapping the notification opens it.
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void inTheBackgroundEachReportIsNotified() {
        // Receiver-side reports share id 301, so each replaces the one before; the NTRIP failures
        // below share 302.
        assertShown("LOST_BLUETOOTH_CONNECTION", 301, R.string.receiver_disconnected);
        assertShown("LOW_BATTERY", 301, R.string.warning_receiver_low_battery);
        assertShown("RTX_SUBSCRIPTION_EXPIRES", 301, R.string.rtx_subscription_expired);
        assertShown("NTRIP_INVALID_MOUNTPOINT", 302, R.string.connection_to_server_failed_due_to_invalid_mount_point);
        assertShown("NTRIP_INVALID_AUTH", 302, R.string.connection_to_server_failed_due_to_invalid_credentials);
        assertShown("NTRIP_UNKNOWN_HOST", 302, R.string.connection_to_server_failed_due_to_unknown_host);

        // an unknown host without a network is told as the missing network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same NTRIP_UNKNOWN_HOST action now has to carry the connectivity text instead of the
        // unknown-host text.
        assertShown("NTRIP_UNKNOWN_HOST", 302, R.string.please_check_your_internet_connectivity);
    }

    @Test
    public void inTheForegroundNothingIsNotified() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LauncherActivity.class);
        // A task whose top activity is LauncherActivity makes the app count as in the foreground
        // here.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Both ids are checked, one receiver report and one NTRIP failure, and neither may post
        // while in the foreground.
        assertNull(report("LOST_BLUETOOTH_CONNECTION", 301));
        assertNull(report("NTRIP_INVALID_AUTH", 302));
    }

    @Test
    public void gpsServiceRunsWithItsForegroundNotification() throws Exception {
        try (ConnectedReceiver link = new ConnectedReceiver(new ReceiverStandIn("SP85"), "SP85")) {
            Notification running = shadowOf(link.service()).getLastForegroundNotification();

            assertNotNull(running);
            assertEquals(app.getString(R.string.precise_location_delivered), shadowOf(running).getContentTitle().toString());
            assertEquals(app.getString(R.string.touch_to_open_space), shadowOf(running).getContentText().toString());
            assertEquals(LauncherActivity.class.getName(),
                    shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
