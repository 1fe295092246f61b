/*
 * Retries a backup task later by setting an AlarmManager alarm that broadcasts back to this
 * receiver, and it only runs a retry when the network type is 1, which the log messages call wifi.
 * start must come first, because it registers the receiver, builds the PendingIntent and alarm
 * service, and subscribes to network changes. Before that, scheduleAlarm fails inside its try
 * block and returns false. When the alarm fires, onReceive calls runRetryOnWifi. If the network is
 * not wifi, that method sets waitingForWifi, and onNetworkTypeChanged resumes once wifi appears.
 * The retry runnable doubles the delay kept in BackupSettings and sets another alarm while
 * TaskStateSource reports active tasks, until the delay reaches one day.
 */
package com.drarivik.kbackup.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.utils.ExecutorFactory;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KTaskAutoRetryHelper extends BroadcastReceiver implements NetworkListener {

    private Context context = KBackupApplication.mContext;
    /**
     * The retry delay and the last retry time are read and written through these settings, not
     * kept in fields.
     */
    BackupSettings settings = BackupSettings.getInstance(context);
    private PendingIntent alarmIntent = null;
    private AlarmManager alarmManager = null;
    TaskStateSource taskState = null;
    boolean retryPending = false;
    private boolean waitingForWifi = false;
    /**
     * One thread, so retry runnables run one at a time in the order they were submitted.
     */
    private ThreadPoolExecutor executor;

    public KTaskAutoRetryHelper() {
        executor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(1);
    }

    public final void start(TaskStateSource taskState) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.drarivik.kbackup.engine.KTaskAutoRetryHelper");
            // The receiver listens for its own action string. Any exception here is swallowed, so
            // setup can be left partly done.
            this.context.registerReceiver(this, filter);
            Intent intent = new Intent();
            intent.setAction("com.drarivik.kbackup.engine.KTaskAutoRetryHelper");
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            NetWorkBroadcastReceiver.addListener(this);
        } catch (Exception ex) {

        }
        // Assigned outside the try block, so it is set even when registration failed.
        this.taskState = taskState;
    }

    public final void stop() {
        try {
            NetWorkBroadcastReceiver.removeListener(this);
            context.unregisterReceiver(this);
            // Steps run in order inside one try block, so an exception at any step skips the ones
            // after it.
            alarmIntent.cancel();
            this.executor.shutdownNow();
            // A bound of Long.MAX_VALUE days means the call waits with no practical timeout for a
            // running retry to finish after shutdownNow.
            this.executor.awaitTermination(9223372036854775807L, TimeUnit.DAYS);
        } catch (Exception ex) {
        }
    }

    /**
     * The value goes to BackupSettings through setTaskLastBackupResult, and getRetryLimit reads it
     * back through getTaskLastBackupResult. Neither method is used inside this class.
     */
    public final void setRetryLimit(int totalRetryLimit) {
        this.settings.setTaskLastBackupResult(totalRetryLimit);
    }

    public final int getRetryLimit() {
        return this.settings.getTaskLastBackupResult();
    }

    public final void setRetryCount(int retryCount) {
        this.settings.setTaskLastRestoreResult(retryCount);
    }

    public final void resetRetryDelay() {
        // With the delay at zero, the next retry run starts over at five minutes.
        this.settings.setTaskAutoRetryTime(0L);
    }

    public final void retryIfNeeded() {
        // retryPending is set only when an alarm was actually set. It stays unchanged otherwise.
        if (scheduleAlarm()) {
            retryPending = true;
        }
    }

    /**
     * Worked example: delay 600000, last retry at 1,000,000, now 1,300,000 gives an alarm at
     * 1,600,000. With now at 2,000,000 the sum is already past, so the alarm is set for now. A
     * last-retry time of 0 or one later than now counts the delay from now instead.
     */
    final boolean scheduleAlarm() {
        boolean result = false;
        try {
            long retryTime = settings.getTaskAutoRetryTime();
            // No more retries once the delay has reached one day
            if (retryTime >= 86400000L) {
                return result;
            }
            long retryTimestamp = settings.getTaskAutoRetrySystemTime();
            long now = System.currentTimeMillis();
            if (retryTimestamp == 0) {
                retryTimestamp = now;
            }
            long scheduledTime = 0L;
            if (now < retryTimestamp) {
                scheduledTime = now + retryTime;
            } else {
                scheduledTime = retryTimestamp + retryTime;
            }
            if(scheduledTime < now){
                scheduledTime = now;
            }
            // RTC uses wall-clock time and does not wake the device. Setting again with the same
            // PendingIntent replaces any earlier alarm.
            alarmManager.set(AlarmManager.RTC, scheduledTime, alarmIntent);
            result = true;
        } catch (Exception ex) {

        }
        return result;
    }

    public final void cancelRetry() {
        cancelAlarm();
        this.retryPending = false;
    }

    private void cancelAlarm() {
        try {
            alarmManager.cancel(alarmIntent);
        } catch (Exception ex) {

        }
    }

    public final boolean isRetryPending() {
        return retryPending;
    }

    public final void clearExpiredRetry() {
        // Only clears the flag and leaves any alarm that was already set in place.
        if (settings.getTaskAutoRetryTime() >= 86400000L) {
            retryPending = false;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("com.drarivik.kbackup.engine.KTaskAutoRetryHelper")) {
            runRetryOnWifi();
        }
    }

    private void runRetryOnWifi() {
        if (NetworkUtils.getNetworkType(context) == 1) {
            KLog.debug(KLogFeature.alone, "Retry task submitted.");
            waitingForWifi = false;
            // The retry work runs on the executor thread, so onReceive returns quickly.
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    // Retry delay starts at five minutes and doubles each time
                    long time = settings.getTaskAutoRetryTime();
                    if (time <= 0L) {
                        time = 300000L;
                    } else {
                        time *= 2L;
                    }
                    // Starting from 300000, the tenth run gives 153,600,000, the first value at or
                    // over the limit. The run that follows then fails in scheduleAlarm and clears
                    // retryPending.
                    if (time >= 86400000L) {
                        KLog.error(KLogFeature.alone, "Reach retry time limit, next time will not run." );
                    }
                    settings.setTaskAutoRetryTime(time);
                    settings.setTaskAutoRetrySystemTime(System.currentTimeMillis());

                    // With no task source, or no active tasks, retrying stops here and no new
                    // alarm is set.
                    boolean shouldRetry = taskState != null && taskState.getActiveCount() != 0;
                    if (shouldRetry) {
                        settings.setTaskAutoRetrySystemTime(System.currentTimeMillis());
                        // false means the one-day limit was reached or setting the alarm threw an
                        // exception.
                        if (!scheduleAlarm()) {
                            retryPending = false;
                        }
                    }
                    if (!shouldRetry) {
                        retryPending = false;
                    }
                }
            });
        } else {
            KLog.error(KLogFeature.alone, "Network is not wifi, waiting for connection.");
            waitingForWifi = true;
        }
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        // Acts only when an earlier alarm was deferred for lack of wifi. It cancels any alarm
        // still pending so the retry runs once now, not again later.
        if (networkType == 1) {
            if (waitingForWifi){
                KLog.error(KLogFeature.alone, "Wifi connected.");
                cancelAlarm();
                runRetryOnWifi();
            }
        }
    }
}
