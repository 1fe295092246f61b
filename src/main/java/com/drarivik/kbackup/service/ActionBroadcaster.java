package com.drarivik.kbackup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;

import java.util.Calendar;

/**
 * Schedules the broadcasts the core service and the notifier wait for through the AlarmManager.
 * Every alarm sends a broadcast of the given action limited to this package, so the receivers the
 * service registers at run time (auto backup, auto update, check-in red dot, three-day notice) get
 * it. An alarm is identified by its action: scheduling it again replaces the earlier one.
 */
public final class ActionBroadcaster {

	/** The check-in notification alarm repeats at most once a day. */
	private static final long DAY_MILLIS = AlarmManager.INTERVAL_DAY;

	/** The three-day notice (ServiceActions.showNotificationTreeDateAction). */
	private static final long THREE_DAYS_MILLIS = 3L * DAY_MILLIS;

	private static ActionBroadcaster instance = null;

	private final Context context;

	private ActionBroadcaster(Context context) {
		this.context = context;
	}

	public static synchronized ActionBroadcaster getInstance() {
		if (instance == null) {
			instance = new ActionBroadcaster(KBackupApplication.mContext);
		}
		return instance;
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent createIntent(String action, boolean create) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		int flags = create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	/**
	 * The next time of day hour:minute from now (today if still ahead, else tomorrow). An hour above
	 * 23 runs into the next days, as Calendar adds it up.
	 */
	static long nextTimeOfDay(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, hour);
		calendar.add(Calendar.MINUTE, minute);
		long time = calendar.getTimeInMillis();
		while (time <= now) {
			time += DAY_MILLIS;
		}
		return time;
	}

	/**
	 * Repeats the broadcast of action every interval ms, first at firstTime (moved on by whole
	 * intervals while it lies in the past).
	 */
	public final void schedule(long firstTime, long interval, String action) {
		long now = System.currentTimeMillis();
		if (interval > 0L && firstTime <= now) {
			firstTime += ((now - firstTime) / interval + 1L) * interval;
		}
		try {
			AlarmManager alarmManager = getAlarmManager();
			PendingIntent operation = createIntent(action, true);
			alarmManager.cancel(operation);
			if (interval > 0L) {
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, operation);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, operation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The auto backup window changed (EngineConfig.queryRange): when auto backup is on, the daily
	 * alarm moves to the new time.
	 */
	public final void broadcast(int hour, int minute) {
		if (BackupSettings.getInstance(context).isAutoBackup()) {
			scheduleAutoBackup(hour, minute);
		}
	}

	/** The daily automatic update of the backed-up data (ServiceActions.setAutoUpdateTimeAction). */
	public final void scheduleAutoUpdate() {
		schedule(System.currentTimeMillis() + DAY_MILLIS, DAY_MILLIS, ServiceActions.setAutoUpdateTimeAction);
	}

	public final void cancelAutoUpdate() {
		cancelAlarm(ServiceActions.setAutoUpdateTimeAction);
	}

	/** The daily automatic backup at hour:minute (ServiceActions.setAutoBackupTimeAction). */
	public final void scheduleAutoBackup(int hour, int minute) {
		schedule(nextTimeOfDay(hour, minute), DAY_MILLIS, ServiceActions.setAutoBackupTimeAction);
	}

	public final void cancelAutoBackup() {
		cancelAlarm(ServiceActions.setAutoBackupTimeAction);
	}

	/** A daily broadcast of action, first one day from now (the check-in red dot). */
	public final void scheduleBroadcast(String action) {
		schedule(System.currentTimeMillis() + DAY_MILLIS, DAY_MILLIS, action);
	}

	public final void cancelBroadcast(String action) {
		cancelAlarm(action);
	}

	/**
	 * The broadcast of action at hour:minute, repeated every interval ms. skipToday starts it no
	 * earlier than tomorrow (the check-in notice is not shown on the day of the install).
	 */
	public final void scheduleAlarm(String action, int hour, int minute, long interval, boolean skipToday) {
		long firstTime = nextTimeOfDay(hour, minute);
		if (skipToday && firstTime - System.currentTimeMillis() < DAY_MILLIS) {
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);
			tomorrow.set(Calendar.HOUR_OF_DAY, 0);
			tomorrow.set(Calendar.MINUTE, 0);
			tomorrow.set(Calendar.SECOND, 0);
			tomorrow.set(Calendar.MILLISECOND, 0);
			while (firstTime < tomorrow.getTimeInMillis()) {
				firstTime += DAY_MILLIS;
			}
		}
		schedule(firstTime, interval, action);
	}

	public final void cancelAlarm(String action) {
		try {
			PendingIntent operation = createIntent(action, false);
			if (operation != null) {
				getAlarmManager().cancel(operation);
				operation.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three-day notice of the notifier: every three days counted from the first alarm time
	 * BackupSettings keeps (set when the notifier first started).
	 */
	public final void startAlarm(String action) {
		long firstTime = BackupSettings.getInstance(context).getNotificationAlarmFirstTime();
		if (firstTime == 0L) {
			firstTime = System.currentTimeMillis();
		}
		schedule(firstTime, THREE_DAYS_MILLIS, action);
	}
}
