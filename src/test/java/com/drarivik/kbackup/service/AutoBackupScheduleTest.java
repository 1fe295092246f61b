package com.drarivik.kbackup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.kbackup.aidl.EngineCallbackMethods;
import com.drarivik.kbackup.aidl.EngineConfigStub;
import com.drarivik.kbackup.config.BackupSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * When the automatic backup runs: the settings screen switches it and sets its time through the
 * engine's config binder; the core service keeps a daily alarm at that time and listens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupScheduleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * ActionBroadcaster keeps the application it first met for the life of the process, while
     * Robolectric gives every test an application of its own: it starts over for this one.
     */
    @Before
    public void forgetTheApplicationOfEarlierTests() throws Exception {
        Field instance = ActionBroadcaster.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A zone without summer time, so that every day has 24 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void autoBackupIsDueDailyAtTheChosenTimeWhileSwitchedOn() throws Exception {
        BackupSettings.getInstance(app).setAutoBackup(false);
        KBackupCoreService service = Robolectric.buildService(KBackupCoreService.class).create().get();
        EngineCallbackMethods config = EngineConfigStub.asInterface(service.engine.getCallbackBinder());
        assertNull(autoBackupAlarm());

        config.queryRange(7, 30);
        config.queryCount(1);
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarm = autoBackupAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ServiceActions.setAutoBackupTimeAction)).isEmpty());

        // A new time moves the alarm at once.
        config.queryRange(21, 5);
        at.setTimeInMillis(autoBackupAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        config.queryCount(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(autoBackupAlarm());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ServiceActions.setAutoBackupTimeAction)).isEmpty());

        // While switched off, a time change is kept for later but schedules nothing.
        config.queryRange(6, 0);
        assertNull(autoBackupAlarm());
        assertEquals(6, BackupSettings.getInstance(app).getAutoBackupHour());
    }

    private ScheduledAlarm autoBackupAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (ServiceActions.setAutoBackupTimeAction.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
