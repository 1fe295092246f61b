/*
 * Drives BackupNotifier and reads what it posts from Robolectric's notification manager shadow,
 * checking titles, texts, flags, actions and the intents saved in each PendingIntent. The backup
 * progress, its result and the lost Wi-Fi notice all use id 10, so each later call replaces the
 * one before it; a push notice takes its id from its bundle.
 */
package com.drarivik.kbackup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.gcm.GCMRecevier;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notices of a backup: its progress while it runs, its result when it ends, the pause when
 * Wi-Fi is lost with the choices it offers, and a push message shown as a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every notification posted during the test, by id.
     */
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void backupProgressIsShownThenReplacedByItsResult() {
        BackupNotifier notifier = new BackupNotifier();
        notifier.showTaskNotification(20, 3);
        // The text uses the singular "item" when one is done.
        notifier.updateProgress(1);

        Notification progress = notices.getNotification(10);
        assertEquals("Backing up 3 items", title(progress));
        assertEquals("1 of 3 item done", text(progress));
        // The ongoing flag keeps the running backup's notice from being swiped away.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("backup", open.getStringExtra("extra_type"));

        // more done than counted shows the total
        notifier.updateProgress(5);
        assertEquals("3 of 3 items done", text(notices.getNotification(10)));

        // Arguments as these tests use them: error code, kind (20 backup, 21 restore), failed
        // count, done count.
        BackupNotifier.showTaskResult(0, 20, 0, 3);
        Notification result = notices.getNotification(10);
        // Still one notice: the result took the progress notice's id 10.
        assertEquals(1, notices.size());
        assertEquals("3 items backed up", title(result));
        assertEquals(app.getString(R.string.noti_success_content), text(result));
        // Auto-cancel removes the result once it is tapped.
        assertTrue((result.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent details = shadowOf(result.contentIntent).getSavedIntent();
        assertEquals("backup", details.getStringExtra("type"));
        // The tap hands the error code on to the screen it opens.
        assertEquals(0, details.getIntExtra("errcode", -1));
    }

    @Test
    public void failedTaskResultCountsWhatFailed() {
        // some items went up: their count, and what failed below it
        BackupNotifier.showTaskResult(-3, 20, 2, 5);
        assertEquals("5 items backed up", title(notices.getNotification(10)));
        assertEquals("2 items failed", text(notices.getNotification(10)));
        assertEquals(-3, shadowOf(notices.getNotification(10).contentIntent).getSavedIntent()
                .getIntExtra("errcode", 0));

        // a restore that brought nothing back says what failed to restore
        BackupNotifier.showTaskResult(-3, 21, 4, 0);
        assertEquals("4 items failed to restore", title(notices.getNotification(10)));
        BackupNotifier.showTaskResult(-3, 21, 1, 0);
        assertEquals("1 item failed to restore", title(notices.getNotification(10)));
    }

    @Test
    public void lostWifiNoticeOffersToGoOnNowOrWait() {
        // 1572864 bytes is 1.5 × 1048576, shown as 1.5MB.
        BackupNotifier.showNetworkChangeNotification(1, 1572864, 0);
        Notification paused = notices.getNotification(10);
        assertEquals(app.getString(R.string.network_notification_backup_background_title), title(paused));
        assertEquals("Wi-Fi was lost. 1.5MB is left to transfer.", text(paused));

        // Two actions, in this order: go on now, or wait for Wi-Fi.
        assertEquals(2, paused.actions.length);
        assertEquals("Continue now", paused.actions[0].title.toString());
        Intent now = shadowOf(paused.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.drarivik.kbackup.ACTION_NOW_GONO", now.getAction());
        // The first argument comes back as the autoOrUiBackup extra.
        assertEquals(1, now.getIntExtra("autoOrUiBackup", 0));
        assertTrue(now.getBooleanExtra("backupOrRestory", false));
        assertEquals("Wait for Wi-Fi", paused.actions[1].title.toString());
        assertEquals("com.drarivik.kbackup.ACTION_WIFI_GONO",
                shadowOf(paused.actions[1].actionIntent).getSavedIntent().getAction());
        Intent tap = shadowOf(paused.contentIntent).getSavedIntent();
        assertEquals("com.drarivik.kbackup.ACTION_NETWORK_CHANGE_NOTIFICATION_CLICKED", tap.getAction());
        // The size left rides along as a long extra.
        assertEquals(1572864L, tap.getLongExtra("backupSize", 0));

        // a size left is never shown as nothing
        BackupNotifier.showNetworkChangeNotification(1, 1000, 0);
        // 1000 bytes is under 0.001MB, yet shows as 0.1MB.
        assertEquals("Wi-Fi was lost. 0.1MB is left to transfer.", text(notices.getNotification(10)));
        BackupNotifier.showNetworkChangeNotification(1, 0, 0);
        // Only a size of exactly 0 shows as 0MB.
        assertEquals("Wi-Fi was lost. 0MB is left to transfer.", text(notices.getNotification(10)));
    }

    @Test
    public void pushMessageBecomesANoticeThatOpensTheApp() {
        Bundle push = new Bundle();
        // The id becomes the notification id, checked below with getNotification(11).
        push.putInt("id", 11);
        push.putString("title", "New in KBackup");
        push.putString("content", "Back up your videos over Wi-Fi");
        push.putString("pushid", "p-7");
        BackupNotifier.showPushNotification(app, push, null);

        Notification notice = notices.getNotification(11);
        assertEquals("New in KBackup", title(notice));
        assertEquals("Back up your videos over Wi-Fi", text(notice));
        // a tap goes to the push receiver, which opens the app and counts the click
        PendingIntent tap = notice.contentIntent;
        // The tap is a broadcast, not an activity start.
        assertTrue(shadowOf(tap).isBroadcastIntent());
        Intent toReceiver = shadowOf(tap).getSavedIntent();
        assertEquals(GCMRecevier.class.getName(), toReceiver.getComponent().getClassName());
        assertEquals(11, toReceiver.getIntExtra("notify_id", 0));
        assertEquals("p-7", toReceiver.getStringExtra("pushid"));
        // The activity to open travels inside the receiver's intent.
        Intent realIntent = toReceiver.getParcelableExtra("realIntent");
        assertEquals(StartActivity.class.getName(), realIntent.getComponent().getClassName());
        // Swiping the notice away sends remove_notify.
        Intent dismissed = shadowOf(notice.deleteIntent).getSavedIntent();
        assertEquals("remove_notify", dismissed.getAction());

        // a push to open a page needs a web address; one that asks to install an app that is
        // already here is not shown
        push.putInt("id", 14);
        push.putString("url", "market://details?id=other");
        BackupNotifier.showPushNotification(app, push, null);
        push.putInt("id", 12);
        push.putString("packageName", app.getPackageName());
        // The bundle is reused, so this call still carries the market url as well as the app's own
        // package name.
        BackupNotifier.showPushNotification(app, push, null);
        assertNull(notices.getNotification(14));
        assertNull(notices.getNotification(12));
        // Only the id 11 notice is there.
        assertEquals(1, notices.size());
    }

    private static String title(Notification notification) {
        // A missing title gives the text "null" rather than an exception.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
