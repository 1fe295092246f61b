/*
 * Signs in, turns auto backup on from the settings screen and waits until its alarm is scheduled.
 * It then fires that alarm's PendingIntent directly instead of waiting a day. The engine's counts
 * per item id show what was chosen and what the alarm's backup synced. alarm finds the scheduled
 * alarm by its intent action, so the test can poll for it.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.backup.PhoneData;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.service.ServiceActions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Job 12: auto backup switched on in the settings, from the start; its daily alarm runs a backup of
 * the chosen items (contacts by default, not messages).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoBackupJobTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        // Only the constructor's work is wanted here; the instance is not kept.
        new PhoneData();
        // The phone's battery, which the engine reads before an automatic backup.
        run.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    @Test
    public void theAlarmBacksTheChosenItemsUp() throws Exception {
        MainActivity main = run.startSignedIn();
        // false opens the drawer without animation, so its rows can be clicked at once.
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        main.findViewById(R.id.settings_layout).performClick();
        SettingActivity settings = (SettingActivity) run.launch(run.waitForNextScreen());
        settings.findViewById(R.id.check_auto_backup).performClick();
        BackupEngineClient engine = BackupEngineClient.getInstance();
        // Both must hold before the alarm is fired: the alarm exists, and item id 1 already counts
        // 2 entries.
        assertTrue(run.waitUntil(() -> alarm() != null && engine.getCountById(1) == 2));

        alarm().operation.send();
        // Id 1 syncs both of its entries while id 2 stays at 0, so only the chosen item was backed
        // up.
        assertTrue(run.waitUntil(() -> engine.getSyncedCount(1) == 2));
        assertEquals(0, engine.getSyncedCount(2));
    }

    /**
     * Returns null until the alarm is set, which lets waitUntil poll it.
     */
    private ScheduledAlarm alarm() {
        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ServiceActions.setAutoBackupTimeAction.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
