/*
 * Finds, among every alarm the signed-in start scheduled, the one whose PendingIntent carries the
 * check-in action, then fires it by hand twice. The first firing must post notification 30. The
 * second comes after the account checks in and must post nothing. The AppRun rule supplies the
 * application, account and polling helper that both halves rely on.
 */
package com.drarivik.kbackup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The check-in notice, against the stand-in server: the core service sets its daily alarm, and
 * the alarm shows the notice while the account has not checked in that day.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CheckInNotificationTest {

    /**
     * The alarm is picked out by this action alone, so the string must match the action the
     * notification code puts in its intent.
     */
    private static final String ACTION = "com.drarivik.kbackup.notification.CheckInNotification.checkInAction";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void noticeShowsOnceADayUntilTheCheckIn() throws Exception {
        run.startSignedIn();
        // It stays null if no alarm matches, and the assertion below then fails.
        ScheduledAlarm daily = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // The loop keeps the last match, so a duplicate alarm with the same action would be
            // the one fired.
            if (ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                daily = alarm;
            }
        }
        assertNotNull(daily);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

        // not checked in today: the alarm shows the notice, which opens the main page
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notices = shadowOf(manager);
        // Sending the saved PendingIntent stands in for the alarm going off, without moving any
        // clock.
        daily.operation.send();
        // The notice is posted asynchronously, so the test polls for id 30 rather than checking at
        // once.
        assertTrue(run.waitUntil(() -> notices.getNotification(30) != null));
        Notification notice = notices.getNotification(30);
        assertEquals(run.app.getString(R.string.cmb_nitification_v2_title), notice.tickerText.toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The default 0 makes a missing extra fail, rather than match by chance.
        assertEquals(20, open.getByteExtra("extra_intent", (byte) 0));

        // checked in: the same day's alarm shows nothing
        manager.cancel(30);
        // Id 30 was cancelled just above, so the wait below can only see a notice this second
        // firing posts.
        run.account.checkIn();
        daily.operation.send();
        // Here the wait must time out with no notice, hence assertFalse.
        assertFalse(run.waitUntil(() -> notices.getNotification(30) != null));
    }
}
