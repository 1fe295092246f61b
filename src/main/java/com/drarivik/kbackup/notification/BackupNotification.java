/*
 * Builds and posts the app's status-bar notifications through the platform NotificationManager. It
 * covers running and finished backup, restore and auto-backup jobs, network warnings,
 * phone-binding completion, server push messages, a charging prompt and video-move results. Most
 * entry points are static: each builds a fresh NotificationCompat.Builder and posts it, so calls
 * that share id 10 replace one another. An instance made with the no-argument constructor keeps
 * one builder: initProgress must run before updateProgress. An instance made with engine and data
 * manager is a data-change callback: start() registers it and a timer receiver, onDataChanged
 * compares item counts with daily base counts kept in AppSettings and may post a reminder, and
 * stop() undoes the registration.
 */
package com.drarivik.kbackup.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.drarivik.gcm.GCMRecevier;
import com.drarivik.kbackup.BmKInfoc.NotificationModeInfoc;
import com.drarivik.kbackup.BmKInfoc.ReportStateHolder;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.StartActivity;
import com.drarivik.kbackup.aidl.IOnDataChangeCallback;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.engine.KBackupEngine;
import com.drarivik.kbackup.engine.KDataManager;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.service.BroadcastActions;
import com.drarivik.kbackup.service.AlarmScheduler;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.videomove.VideoMoveActivity;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the engine's data-change callback interface, and start() hands the object itself to
 * engine.registerDataChangeCallback. The two constructors fill different fields, so one instance
 * serves either the progress methods or the reminder methods, not both.
 */
public class BackupNotification implements IOnDataChangeCallback {

    /**
     * Reminder-path constructor: it sets context, settings, engine and dataManager but leaves
     * builder and notificationManager at their null initializers, so initProgress and
     * updateProgress need an instance from the other constructor.
     */
    public BackupNotification(Context context, KBackupEngine engine, KDataManager manager) {
        this.context = context;
        this.settings = AppSettings.getInstance(this.context);
        this.engine = engine;
        this.dataManager = manager;
    }

    /**
     * Package-private and cleared to null by stop(); the timer receiver checks for null before
     * calling onDataChanged.
     */
    KBackupEngine engine;
    private ReportStateHolder reportManager = ReportStateHolder.getInstance();
    private KDataManager dataManager;
    /**
     * Null until registerReceiver creates it; the null check there prevents a second registration,
     * and stop() resets it so a later start() can register again.
     */
    private BroadcastReceiver receiver;
    /**
     * Used to register and unregister the timer receiver and to read the reminder strings in
     * onDataChanged.
     */
    private Context context;
    private AppSettings settings;

    /**
     * Progress-path constructor: it uses the application-wide context for both the builder and the
     * notification service, and leaves context, settings, engine and dataManager null.
     */
    public BackupNotification() {
        this.builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        this.notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shared by initProgress and updateProgress: the title, launch intent, ongoing flag and icons
     * set once in initProgress carry into every later build in updateProgress.
     */
    private NotificationCompat.Builder builder = null;
    private NotificationManager notificationManager = null;
    /**
     * Holds the type given to initProgress (20, 21 or 22 select backup, restore or auto-backup
     * text); while it is still 0, updateProgress skips the text update and posts the builder as it
     * stands.
     */
    private int notifyType = 0;
    /**
     * Total task count from initProgress; it picks the singular or plural title and caps the
     * processed count shown by setProgressText.
     */
    private int taskCount;
    /**
     * Static, so it is shared by all callers. It records that the auto-backup foreground
     * notification is up, stops show from starting it twice, and is only cleared by a hide call
     * that reaches the core service.
     */
    private static boolean autoBackupShowing = false;

    /**
     * Works only on API 18 and above; below that, and when the core service is not available yet,
     * it does nothing and leaves the flag false, so a later call can try again.
     */
    public static void showAutoBackupForeground() {
        if (Build.VERSION.SDK_INT >= 18) {
            KBackupCoreService coreService = KBackupApplication.getInstance()
                    .getCoreService();
            if (coreService != null && !autoBackupShowing) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        KBackupApplication.mContext);
                builder.setContentTitle(KBackupApplication.mContext
                        .getString(R.string.toast_autobackup_running));
                // Setting up the logo for notification.
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        KBackupApplication.mContext.getResources(),
                        R.drawable.notification_logo));
                // This icon will be shown just for small version of
                // notification.
                builder.setSmallIcon(R.drawable.notification_done_fail);
                // The flag is set only after the service has been asked to go foreground, so a
                // failure inside that call leaves show retryable.
                coreService.startForegroundNotification(builder.build());
                autoBackupShowing = true;
            }
        }
    }

    /**
     * The flag is cleared only when the core service is found; if the service is gone, the flag
     * stays true and later show calls do nothing until a hide call succeeds.
     */
    public static void hideAutoBackupForeground() {
        if (Build.VERSION.SDK_INT >= 18 && autoBackupShowing) {
            KBackupCoreService coreService = KBackupApplication.getInstance()
                    .getCoreService();
            if (coreService != null) {
                coreService.stopForegroundNotification();
                autoBackupShowing = false;
            }
        }
    }

    /**
     * Prepares the shared builder but posts nothing: the first updateProgress call makes it
     * visible. For a type other than 20, 21 or 22, the title and extra_type extra are not set and
     * the small icon is left as it was.
     */
    public void initProgress(int type, int count) {
        this.notifyType = type;
        this.taskCount = count;

        // The launch intent mimics a launcher start of StartActivity and marks it with an
        // extra_notification extra; extra_type is added per job type below.
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("extra_notification",
                "extra_notification");

        switch (type) {
            case 20:
                builder.setContentTitle(KBackupApplication.mContext
                        .getString(R.string.noti_backup_runing));
                intent.putExtra("extra_type", "backup");
                break;
            case 21:

                builder.setContentTitle(KBackupApplication.mContext
                        .getString(R.string.noti_restore_running));
                intent.putExtra("extra_type", "restore");
                break;
            case 22:
                builder.setContentTitle(KBackupApplication.mContext
                        .getString(R.string.noti_autobackup_running));
                intent.putExtra("extra_type", "autobackup");
                break;
        }
        // Ongoing, so the user cannot swipe the progress notification away while the job runs.
        builder.setOngoing(true);
        // Every StartActivity launcher intent in this class uses request code 0 with the same
        // action and category, so they match as one PendingIntent; FLAG_UPDATE_CURRENT swaps in
        // the extras of whichever call ran last.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Backup (20) and auto-backup (22) share the backup animation icon; restore (21) gets its
        // own animation.
        if (type == 20
                || type == 22) {
            builder.setSmallIcon(R.drawable.notification_backup_anim_list);
        } else if (type == 21) {
            builder.setSmallIcon(R.drawable.notification_restore_anim_list);
        }

        // Setting up the logo for notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(
                KBackupApplication.mContext.getResources(),
                R.drawable.notification_logo));
    }

    /**
     * Refreshes title and content from the counts using the strings for notifyType, then reposts
     * under id 10, replacing the previous frame in place. The type argument is not read; the mode
     * always comes from initProgress.
     */
    public void updateProgress(int success, int fail, int type) {
        switch (notifyType) {
            case 20:
                setProgressText(success, fail, R.string.noti_backup_runing_title_1,
                        R.string.noti_backup_runing_title_2);
                break;
            case 21:
                setProgressText(success, fail, R.string.noti_restore_running_title_1,
                        R.string.noti_restore_running_title_2);
                break;
            case 22:
                setProgressText(success, fail, R.string.noti_autobackup_running_title_1,
                        R.string.noti_autobackup_running_title_2);
                break;
        }
        // Any exception from building or posting is swallowed, so a failed frame is skipped and
        // the job's caller is not interrupted.
        try {
            notificationManager.notify(
                    10,
                    builder.build());
        } catch (Exception e) {
            // ingore
        }
    }

    /**
     * Uses the plural title format when taskCount is above 1 and fills in taskCount. The content
     * is "processed of total" with processed = success + fail, capped at taskCount. Example:
     * taskCount 4, success 2, fail 1 gives the plural title with 4 and content_2 with 3 and 4;
     * taskCount 1 with nothing processed gives title_1 and content_1 with 0 and 1.
     */
    private void setProgressText(int success, int fail, int runingTitleFormatId1,
                     int runingTitleFormatId2) {
        String noti_title = KBackupApplication.mContext.getString(this.taskCount > 1 ? runingTitleFormatId2
                : runingTitleFormatId1);
        String noti_title_formatted = String.format(noti_title,
                this.taskCount);
        builder.setContentTitle(noti_title_formatted);

        int processCount = success + fail;
        // The shown count is capped at taskCount. Example: taskCount 3 and 5 processed items
        // display as 3 of 3.
        if (processCount > this.taskCount) {
            processCount = this.taskCount;
            // After the cap, the content's singular or plural form follows the processed count,
            // not the total: one processed item uses content_1 even when taskCount is large.
            int content_remplate_id = processCount > 1 ? R.string.noti_runing_content_2
                    : R.string.noti_runing_content_1;
            String noti_content = String.format(
                    KBackupApplication.mContext.getString(content_remplate_id),
                    processCount, this.taskCount);
            builder.setContentText(noti_content);
        } else {
            int content_remplate_id = processCount > 1 ? R.string.noti_runing_content_2
                    : R.string.noti_runing_content_1;
            String noti_content = String.format(
                    KBackupApplication.mContext.getString(content_remplate_id),
                    processCount, this.taskCount);
            builder.setContentText(noti_content);
        }
    }

    /**
     * Posts the end-of-job notification under id 10, which replaces the ongoing progress
     * notification with a dismissible one. errcode 0 takes the success texts; any other value
     * takes the partial or failure texts. Each branch reports its own code to
     * NotificationModeInfoc. An unknown type still posts, but with no title or content text.
     */
    public static void showResult(int errcode, int type, int fail, int success) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String noti_content = "";
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("extra_notification",
                "extra_notification");

        // Clears ids 5 and 18 first; id 18 is where showVideoMoveResult posts its result, so a job
        // result removes an older video-move result.
        notificationManager.cancel(5);
        notificationManager.cancel(18);

        Bundle bundle = new Bundle();
        // Success: the title counts successes, singular for 0 or 1 and plural above 1; the content
        // is the shared success text.
        if (errcode == 0) { // 成功
            switch (type) {
                case 22:
                    bundle.putString("type", "autobackup");
                    builder.setContentTitle(String.format(
                            KBackupApplication.mContext.getString(success > 1 ? R.string.noti_backup_success_title_2
                                    : R.string.noti_backup_success_title_1),
                            success));
                    noti_content = KBackupApplication.mContext
                            .getString(R.string.noti_success_content);
                    builder.setContentText(noti_content);
                    NotificationModeInfoc.reportNotificationShow((byte) 2);
                    break;
                case 20:
                    bundle.putString("type", "type");
                    builder.setContentTitle(String.format(
                            KBackupApplication.mContext.getString(success > 1 ? R.string.noti_backup_success_title_2
                                    : R.string.noti_backup_success_title_1),
                            success));
                    noti_content = KBackupApplication.mContext
                            .getString(R.string.noti_success_content);
                    builder.setContentText(noti_content);
                    NotificationModeInfoc.reportNotificationShow((byte) 4);
                    break;
                case 21:
                    bundle.putString("type", "type");
                    builder.setContentTitle(String.format(
                            KBackupApplication.mContext.getString(success > 1 ? R.string.noti_restore_success_title_2
                                    : R.string.noti_restore_success_title_1),
                            success));
                    noti_content = KBackupApplication.mContext
                            .getString(R.string.noti_success_content);
                    builder.setContentText(noti_content);
                    NotificationModeInfoc.reportNotificationShow((byte) 6);
                    break;
            }
            // Both outcomes use the app logo as the large icon; only the small icon tells success
            // from failure.
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    KBackupApplication.mContext.getResources(),
                    R.drawable.notification_logo));
            builder.setSmallIcon(R.drawable.notification_done_success);
        } else {
            switch (type) {
                case 22:
                    bundle.putString("type", "autobackup");

                    if (success > 0) {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(success > 1 ? R.string.noti_backup_success_title_2
                                        : R.string.noti_backup_success_title_1),
                                success));
                        noti_content = String
                                .format(KBackupApplication.mContext
                                                .getString(fail > 1 ? R.string.noti_backup_fail_content_2
                                                        : R.string.noti_backup_fail_content_1),
                                        fail);
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 3);
                    } else {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(fail > 1 ? R.string.noti_backup_fail_title_2
                                        : R.string.noti_backup_fail_title_1),
                                fail));
                        noti_content = KBackupApplication.mContext
                                .getString(R.string.noti_success_content);
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 3);
                    }
                    break;
                case 20:
                    bundle.putString("type", "backup");
                    if (success > 0) {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(success > 1 ? R.string.noti_backup_success_title_2
                                        : R.string.noti_backup_success_title_1),
                                success));
                        noti_content = String
                                .format(KBackupApplication.mContext
                                                .getString(fail > 1 ? R.string.noti_backup_fail_content_2
                                                        : R.string.noti_backup_fail_content_1),
                                        fail);
                        // 配置Notification 状态栏上的文字信息。
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 5);
                    } else {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(fail > 1 ? R.string.noti_backup_fail_title_2
                                        : R.string.noti_backup_fail_title_1),
                                fail));
                        noti_content = KBackupApplication.mContext
                                .getString(R.string.noti_success_content);
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 5);
                    }
                    break;
                case 21:
                    bundle.putString("type", "restore");
                    if (success > 0) {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(success > 1 ? R.string.noti_restore_success_title_2
                                        : R.string.noti_restore_success_title_1),
                                success));
                        noti_content = String
                                .format(KBackupApplication.mContext
                                                .getString(fail > 1 ? R.string.noti_backup_fail_content_2
                                                        : R.string.noti_backup_fail_content_1),
                                        fail);
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 7);
                    } else {
                        builder.setContentTitle(String.format(
                                KBackupApplication.mContext.getString(fail > 1 ? R.string.noti_restore_fail_title_2
                                        : R.string.noti_restore_fail_title_1),
                                fail));
                        noti_content = KBackupApplication.mContext
                                .getString(R.string.noti_success_content);
                        builder.setContentText(noti_content);
                        NotificationModeInfoc.reportNotificationShow((byte) 7);
                    }
                    break;
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(
                    KBackupApplication.mContext.getResources(),
                    R.drawable.notification_logo));
            builder.setSmallIcon(R.drawable.notification_done_fail);
        }

        // The timestamp is the moment of posting, and auto-cancel dismisses the notification when
        // it is tapped.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        // Setting icon on the built Notification overrides the small icon chosen above, so the
        // status bar shows notification_logo whatever the outcome.
        notification.icon = R.drawable.notification_logo;

        // errcode and type reach StartActivity as extras; they are merged before the PendingIntent
        // is made, and FLAG_UPDATE_CURRENT writes them over the extras left by initProgress.
        bundle.putInt("errcode", errcode);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The tap target is set straight on the built Notification because the builder was given
        // no content intent on this path.
        notification.contentIntent = pendingIntent;

        notificationManager.notify(
                10,
                notification);
    }

    /**
     * Tells the user that phone verification finished; tapping opens MainActivity with the country
     * code and number. It posts under id 10, so it replaces any progress or result notification
     * showing there.
     */
    public static void showBindPhoneComplete(String country_code, String phoneNum) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        builder.setContentText(KBackupApplication.mContext
                .getString(R.string.verify_phone_complete_notify_content));
        builder.setContentTitle(KBackupApplication.mContext
                .getString(R.string.verify_phone_complete_notify_title));

        Intent intent = new Intent(KBackupApplication.mContext, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        Bundle bundle = new Bundle();
        bundle.putString("extra_key_country_code", country_code);
        bundle.putString("extra_key_phone_number", phoneNum);
        // The two values are nested in a Bundle under bind_info rather than added as flat extras,
        // so the receiving activity has to read that bundle.
        intent.putExtra("bind_info", bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(
                KBackupApplication.mContext.getResources(),
                R.drawable.bind_phone_completed_notifi_icon));
        // This icon will be shown just for small version of
        // notification.
        builder.setSmallIcon(R.drawable.bind_phone_completed_notifi_icon);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notificationManager.notify(
                10,
                notification);
    }

    /**
     * Warns that a background or scheduled job has no network. backupType 1 and 2 pick background
     * or scheduled titles; backupOrRestore 1 always gets the restore title; any other backupType
     * gets the generic one. A report is sent only for the backup direction of types 1 and 2.
     * Example: backupType 2 with backupOrRestore 0 gives the scheduled-backup title and reports 8.
     */
    public static void showNoNetwork(int backupType, int backupOrRestore) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = "";
        if (backupType == 1) {
            if (backupOrRestore == 1) {
                title = KBackupApplication.mContext
                        .getString(R.string.network_notification_restore_background_title);
            } else {
                title = KBackupApplication.mContext
                        .getString(R.string.network_notification_backup_background_title);
                NotificationModeInfoc.reportNotificationShow((byte) 9);
            }
        } else if (backupType == 2) {
            if (backupOrRestore == 1) {
                title = KBackupApplication.mContext
                        .getString(R.string.network_notification_restore_background_title);
            } else {
                title = KBackupApplication.mContext
                        .getString(R.string.network_notification_backup_timing_title);
                NotificationModeInfoc.reportNotificationShow((byte) 8);
            }
        } else {
            title = backupOrRestore == 1 ? KBackupApplication.mContext
                    .getString(R.string.network_notification_restore_background_title)
                    : KBackupApplication.mContext
                    .getString(R.string.network_notification_backup_background_title);
        }
        builder.setContentTitle(title);
        builder.setContentText(KBackupApplication.mContext
                .getString(R.string.network_notification_content_no_net));
        Intent intent = new Intent(KBackupApplication.mContext, AsyncDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The boolean is true only when backupOrRestore is 0; from_notification passes the raw
        // backupType so the detail screen can tell which job type started it.
        intent.putExtra("operation",
                backupOrRestore == 0);
        intent.putExtra("from_notification", backupType);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notificationManager.notify(
                10,
                notification);
    }

    /**
     * 流量切换notify
     *
     * @param backupType     1后台
     */
    public static void showNetworkChange(int backupType, long backupSize, int backupOrRestro) {

        // Asks whether to keep going now that the connection has changed, with two action buttons
        // and a tap handler, all sent as broadcasts. Title: backupType 1 picks restore or backup
        // by direction; backupType 2 always gets the scheduled title; anything else gets the
        // background-backup title. Example: backupType 2 with backupOrRestro 1 still shows the
        // scheduled-backup title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = backupType == 1 ? (backupOrRestro == 1 ? KBackupApplication.mContext
                .getString(R.string.network_notification_restore_background_title)
                : KBackupApplication.mContext
                .getString(R.string.network_notification_backup_background_title))
                : (backupType == 2 ? KBackupApplication.mContext
                .getString(R.string.network_notification_backup_timing_title)
                : KBackupApplication.mContext
                .getString(R.string.network_notification_backup_background_title));

        // {继续此次操作}
        String action = "com.drarivik.kbackup.ACTION_NOW_GONO";
        // The broadcast has only an action and no component, so it reaches whatever receiver is
        // registered for that action.
        Intent intent_continueNowBtn = new Intent();
        intent_continueNowBtn.setAction(action);
        // autoOrUiBackup carries backupType unchanged; backupOrRestory is true for direction 0 and
        // false for any other value.
        intent_continueNowBtn.putExtra(
                "autoOrUiBackup", backupType);
        intent_continueNowBtn
                .putExtra("backupOrRestory",
                        backupOrRestro == 0);
        // All three broadcasts in this method use request code 0 but have different actions, so
        // they stay separate PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras when the
        // notification is posted again.
        PendingIntent pendingIntentcontinueNowBtn = PendingIntent.getBroadcast(
                KBackupApplication.mContext, 0, intent_continueNowBtn,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon 0 means the button has no icon and shows only its label.
        builder.addAction(
                0,
                KBackupApplication.mContext.getString(R.string.network_notification_btn_continue_now),
                pendingIntentcontinueNowBtn);

        // {继续，移至WLAN}
        String action_wifi = "com.drarivik.kbackup.ACTION_WIFI_GONO";
        Intent int_wifi = new Intent();
        int_wifi.setAction(action_wifi);
        int_wifi.putExtra("autoOrUiBackup", backupType);
        int_wifi.putExtra("backupOrRestory",
                backupOrRestro == 0);
        PendingIntent pendingIntentWifiBtn = PendingIntent.getBroadcast(
                KBackupApplication.mContext, 0, int_wifi,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(
                0,
                KBackupApplication.mContext
                        .getString(R.string.network_notification_btn_continue_wifi),
                pendingIntentWifiBtn);

        // The content names the amount of data left to send, made readable by FileSizeFormatter.
        String notificationContent = KBackupApplication.mContext.getString(
                R.string.network_notification_change_content, (FileSizeFormatter
                        .formatSize(backupSize)));
        builder.setContentTitle(title);
        builder.setContentText(notificationContent);

        // {notification的监听}
        String click_action = "com.drarivik.kbackup.ACTION_NETWORK_CHANGE_NOTIFICATION_CLICKED";
        // The tap broadcast carries the direction and the byte size but not the backupType, unlike
        // the two buttons.
        Intent listenClickIntent = new Intent();
        listenClickIntent.setAction(click_action);
        listenClickIntent.putExtra(
                "backupOrRestory",
                backupOrRestro == 0);
        listenClickIntent.putExtra(
                "backupSize", backupSize);
        PendingIntent pendingListenClickIntent = PendingIntent
                .getBroadcast(KBackupApplication.mContext, 0, listenClickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingListenClickIntent);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        // Shares id 10 with the progress and result notifications, so this prompt replaces
        // whatever was showing there.
        notificationManager.notify(
                10,
                notification);
    }

    /**
     * Plain notice that the network changed, using the same title rule as showNetworkChange;
     * tapping opens AsyncDetailActivity without extras, and it posts under id 10.
     */
    public static void showNetworkChangeNotice(int backupType, int backupOrRestore) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = backupType == 1 ? (backupOrRestore == 1 ? KBackupApplication.mContext
                .getString(R.string.network_notification_restore_background_title)
                : KBackupApplication.mContext
                .getString(R.string.network_notification_backup_background_title))
                : (backupType == 2 ? KBackupApplication.mContext
                .getString(R.string.network_notification_backup_timing_title)
                : KBackupApplication.mContext
                .getString(R.string.network_notification_backup_background_title));
        builder.setContentTitle(title);
        builder.setContentText(KBackupApplication.mContext
                .getString(R.string.network_notification_change_notice_content));
        Intent intent = new Intent(KBackupApplication.mContext, AsyncDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notificationManager.notify(
                10,
                notification);
    }

    /**
     * Returns null: the object is registered with the engine directly and is never sent across
     * processes as a binder.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Runs on engine data changes and on the timer broadcast. It sums two counts per category from
     * the data manager, keeps a per-day base in AppSettings, and posts a reminder when the time
     * window, the seven-day rule and at least one enabled category threshold all pass. It always
     * returns 0, and the type argument is not read.
     */
    @Override
    public int onDataChanged(int type) throws RemoteException {
        AppSettings appSettings = AppSettings.getInstance(KBackupApplication.mContext);
        Long last_check_time = appSettings.getCountCheckTime();

        // Each category total is the sum of getCountOfTypeA and getCountOfTypeB for one key; key 1
        // feeds the photo figures, 2 video and 3 contacts.
        int photo_count = this.dataManager.getCountOfTypeA(1)
                + this.dataManager.getCountOfTypeB(1);

        int video_count = this.dataManager.getCountOfTypeA(2)
                + this.dataManager.getCountOfTypeB(2);

        int contact_count = this.dataManager.getCountOfTypeA(3)
                + this.dataManager.getCountOfTypeB(3);

        int sms_count = this.dataManager.getCountOfTypeB(4)
                + this.dataManager.getCountOfTypeB(4);

        int sound_count = this.dataManager.getCountOfTypeB(15)
                + this.dataManager.getCountOfTypeB(15);

        // First run, with no stored check time: the base counts are set to the current totals, so
        // every new_* count below is 0 and no reminder can fire on this call.
        if (last_check_time == 0L) {
            appSettings.setCountCheckTime(System.currentTimeMillis());
            appSettings.setPhotoBaseCount(photo_count);
            appSettings.setVideoBaseCount(video_count);
            appSettings.setContactBaseCount(contact_count);
            appSettings.setSmsBaseCount(sms_count);
            appSettings.setSoundBaseCount(sound_count);
        } else {
            // a new day starts counting from the last recorded totals
            if (!DateUtils.isToday(last_check_time)) {
                // The new base comes from the totals saved on the previous call, before the saves
                // below overwrite them. Example: photo count saved yesterday as 100 and today's
                // total 103 give base 100 and new_photo_count 3. Updating the check time means
                // this rollover runs once per day.
                appSettings.setCountCheckTime(System.currentTimeMillis());
                appSettings.setPhotoBaseCount(appSettings.getPhotoCount());
                appSettings.setVideoBaseCount(appSettings.getVideoCount());
                appSettings.setContactBaseCount(appSettings.getContactCount());
                appSettings.setSoundBaseCount(appSettings.getSoundCount());
            }
        }

        // The current totals are saved after the rollover on purpose; saving them first would make
        // the new base equal today's totals and hide the day's additions.
        appSettings.setPhotoCount(photo_count);
        appSettings.setVideoCount(video_count);
        appSettings.setContactCount(contact_count);
        appSettings.setSmsCount(sms_count);
        appSettings.setSoundCount(sound_count);

        boolean photo_enabled = BackupItemDefine.isPhotoEnabled();
        boolean video_enabled = BackupItemDefine.isVideoEnabled();
        boolean contact_enabled = BackupItemDefine.isContactEnabled();
        boolean sms_enabled = BackupItemDefine.isSmsEnabled();

        // Growth since the day's base; it is negative when items were removed, and then its
        // threshold cannot pass.
        int new_photo_count = appSettings.getPhotoCount() - appSettings.getPhotoBaseCount();
        int new_video_count = appSettings.getVideoCount() - appSettings.getVideoBaseCount();
        int new_contact_count = appSettings.getContactCount() - appSettings.getContactBaseCount();
        int new_sms_count = appSettings.getSmsCount() - appSettings.getSmsBaseCount();

        // Only the type-A count of each key is used as the added amount; a category qualifies only
        // when both its growth and this count reach the threshold.
        int add_photo = this.dataManager.getCountOfTypeA(1);
        int add_video = this.dataManager.getCountOfTypeA(2);
        int add_contact = this.dataManager.getCountOfTypeA(3);
        int add_sms = this.dataManager.getCountOfTypeA(4);

        // Thresholds are photo 1, video 5, contacts 15 and SMS 5, each applied to a category only
        // when it is enabled. Example: photos enabled with growth 2 and added 1 pass; video with
        // growth 10 but added 4 does not.
        if (isInNotifyTime()
                && (canRemind() && ((photo_enabled && (new_photo_count >= 1 && add_photo >= 1))
                || (video_enabled && (new_video_count >= 5 && add_video >= 5))
                || (contact_enabled && (new_contact_count >= 15 && add_contact >= 15))
                || (sms_enabled && (new_sms_count >= 5 && add_sms >= 5))))) {
            String title = context.getString(R.string.notification_title);
            // The content starts with the base text and appends a formatted count for each enabled
            // category with a positive added count, separated by commas.
            StringBuffer contentBuffer = new StringBuffer();
            contentBuffer.append(context.getString(R.string.notification_content));
            if (photo_enabled && add_photo > 0) {
                contentBuffer.append(String.format(
                        context.getString(R.string.notification_content_add1),
                        add_photo));
            }

            if (video_enabled && add_video > 0) {
                if (add_photo > 0) {
                    contentBuffer.append(",");
                }
                contentBuffer.append(String.format(
                        context.getString(R.string.notification_content_add2),
                        add_video));
            }

            if (contact_enabled && add_contact > 0) {
                if (add_photo > 0 || add_video > 0) {
                    contentBuffer.append(",");
                }
                contentBuffer.append(String.format(
                        context.getString(R.string.notification_content_add3),
                        add_contact));
            }

            if (sms_enabled && add_sms > 0) {
                if (add_photo > 0 || add_video > 0 || add_contact > 0) {
                    contentBuffer.append(",");
                }
                contentBuffer.append(String.format(
                        context.getString(R.string.notification_content_add4),
                        add_sms));
            }
            String content = contentBuffer.toString();

            // The time is saved before posting, so canRemind blocks the next seven days even if
            // posting then fails.
            settings.setLastRemindTime(System.currentTimeMillis());

            Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Id 10 again, so the reminder replaces any progress or result notification currently
            // shown.
            showRemindNotification(title, content, 10,
                    intent);

            settings.isRemindEnabled();
            NotificationModeInfoc.reportNotificationShow((byte) 1);
        }
        return 0;
    }

    // true between 8:00 and 23:00 today
    private boolean isInNotifyTime() {
        // Both ends are inclusive, so exactly 23:00:00 still counts; because getTodayTimeAt keeps
        // the current millisecond, the bounds carry that offset too.
        long currentTime = System.currentTimeMillis();
        long notifyStart = getTodayTimeAt(8);
        long notifyEnd = getTodayTimeAt(23);

        return currentTime >= notifyStart && currentTime <= notifyEnd;
    }

    /**
     * Uses the device's default time zone and today's date, sets the hour and zeroes minutes and
     * seconds but not milliseconds. Example: at 14:35:12.250, hour 8 gives 08:00:00.250 today.
     */
    private long getTodayTimeAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Shows a server push message described by the bundle; nothing is posted unless it has an id
     * key. The title, content and logo go into a custom RemoteViews layout. Content taps are
     * broadcast to GCMRecevier with the real target under realIntent plus notify_id and pushid,
     * and dismissals are broadcast as remove_notify. Ids 11 to 16 choose the target; any other id
     * posts nothing.
     */
    public static void showPushNotification(Context context, Bundle bundle, Bitmap bitmap) {

        if (null != bundle && bundle.containsKey("id")) {
            int id = bundle.getInt("id");
            String tilte = bundle.getString("title");
            String content = bundle.getString("content");
            String url = bundle.getString("url");
            String packageName = bundle.getString("packageName");
            String pushid = bundle.getString("pushid");

            NotificationManager nManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_custom_layout);
            // set big logo
            if (Build.VERSION.SDK_INT >= 11) {
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                    remoteView.setImageViewBitmap(R.id.push_notif_logo_iv, bitmap);
                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(
                            KBackupApplication.mContext.getResources(),
                            R.drawable.notification_logo));
                    remoteView.setImageViewResource(R.id.push_notif_logo_iv,
                            R.drawable.notification_logo);
                }
            }

            builder.setSmallIcon(R.drawable.notification_logo);
            builder.setContentTitle(tilte);
            builder.setContentText(content);

            // Notification with own contentview
            remoteView.setTextViewText(
                    R.id.push_notify_content_title,
                    tilte);
            remoteView
                    .setTextViewText(
                            R.id.push_notify_content_text,
                            content);

            // The delete broadcast has the remove_notify action, so it does not match the content
            // broadcasts. Those all target GCMRecevier with no action and request code 0, so they
            // match as one PendingIntent that keeps the extras of the latest call.
            Intent deleteintent = new Intent(context, GCMRecevier.class);
            deleteintent.setAction("remove_notify");
            deleteintent.putExtra("notify_id", id);
            deleteintent.putExtra("pushid", pushid);

            builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteintent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);

            // Each case builds its own target intent and posts under an id taken from the push id.
            switch (id) {
                case 11:
                    Intent intent = new Intent(context, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    Intent pushIntent = new Intent(context, GCMRecevier.class);
                    pushIntent.putExtra("realIntent", intent);
                    pushIntent.putExtra("notify_id", id);
                    pushIntent.putExtra("pushid", pushid);

                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                            pushIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    Notification notify1 = builder.build();
                    // Assigning contentView after build replaces the standard layout with the
                    // custom one filled in above.
                    notify1.contentView = remoteView;
                    nManager.notify(
                            11,
                            notify1);
                    break;

                case 12:
                    // A null or empty package falls back to this app's own package. A named
                    // package that is already installed ends the case without posting; otherwise
                    // its store page is offered.
                    if (packageName == null || packageName.isEmpty()) {
                        packageName = AppInfoUtils.getPackageName();
                    } else if (isPackageInstalled(context, packageName)) {
                        break;
                    }
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // It first targets the store app's main activity with a market URI and keeps
                    // it only if queryIntentActivities finds a match, pinning the intent to the
                    // first one.
                    intent2.setClassName("com.android.vending",
                            "com.google.android.finsky.activities.MainActivity");
                    intent2.setData(Uri.parse("market://details?id=" + packageName));
                    List<ResolveInfo> list = context
                            .getPackageManager()
                            .queryIntentActivities(intent2,
                                    PackageManager.MATCH_DEFAULT_ONLY);

                    if (!(list == null || list.isEmpty())) {
                        intent2.setComponent(new ComponentName(
                                list.get(0).activityInfo.packageName,
                                list.get(0).activityInfo.name));

                        Intent pushIntent2 = new Intent(context,
                                GCMRecevier.class);
                        pushIntent2.putExtra(
                                "realIntent", intent2);
                        pushIntent2.putExtra(
                                "notify_id", id);
                        pushIntent2.putExtra(
                                "pushid", pushid);
                        builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                                pushIntent2, PendingIntent.FLAG_UPDATE_CURRENT));
                    } else { // 跳转google play
                        // Fallback: a web details page for the same package. If no activity
                        // handles that either, no content intent is set, but the notification is
                        // still posted under id 12.
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        list = context
                                .getPackageManager()
                                .queryIntentActivities(intent2,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                        if (!(list == null || list.isEmpty())) {
                            intent2.setComponent(new ComponentName(
                                    list.get(0).activityInfo.packageName,
                                    list.get(0).activityInfo.name));
                            Intent pushIntent2 = new Intent(context,
                                    GCMRecevier.class);
                            pushIntent2.putExtra(
                                    "realIntent", intent2);
                            pushIntent2.putExtra(
                                    "notify_id", id);
                            pushIntent2.putExtra(
                                    "pushid", pushid);
                            builder.setContentIntent(PendingIntent.getBroadcast(context,
                                    0, pushIntent2, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }
                    Notification notify2 = builder.build();
                    notify2.contentView = remoteView;
                    nManager.notify(
                            12,
                            notify2);
                    break;

                case 13:
                    // Opens StartActivity with the cloud-space shortcut value and fixed
                    // extra_intent and extra_intent_click_et extras.
                    Intent intent4 = new Intent(context, StartActivity.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent4.setAction(Intent.ACTION_VIEW);
                    intent4.addCategory(Intent.CATEGORY_DEFAULT);
                    intent4.putExtra("shortcut",
                            ActivityUtils.JumpActivitys.expend_cloudspace.getValue());
                    intent4.putExtra("extra_intent",
                            (byte) 42);
                    intent4.putExtra("extra_intent_click_et", 0);

                    Intent pushIntent4 = new Intent(context, GCMRecevier.class);
                    pushIntent4.putExtra("realIntent", intent4);
                    pushIntent4.putExtra("notify_id", id);
                    pushIntent4.putExtra("pushid", pushid);
                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                            pushIntent4, PendingIntent.FLAG_UPDATE_CURRENT));

                    Notification notify4 = builder.build();
                    notify4.contentView = remoteView;
                    nManager.notify(13, notify4);

                    break;

                case 14:
                    // Accepts only URLs starting with http in any letter case, which also admits
                    // https; anything else, or a null URL, ends the case without posting.
                    if (null == url
                            || !url.toLowerCase().startsWith(
                            "http"))
                        break;
                    // intent, pushIntent and list are the locals declared in earlier cases; all
                    // switch cases share one scope, so they are reassigned here rather than
                    // redeclared.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url + ""));
                    list = context.getPackageManager()
                            .queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

                    // When an activity resolves, the intent is pinned to the first match; when
                    // none does, it stays implicit and is left to the system at tap time.
                    if (null != list && !list.isEmpty()) {
                        intent.setComponent(new ComponentName(
                                list.get(0).activityInfo.packageName,
                                list.get(0).activityInfo.name));
                    }

                    pushIntent = new Intent(context, GCMRecevier.class);
                    pushIntent.putExtra("realIntent", intent);
                    pushIntent.putExtra("notify_id", id);
                    pushIntent.putExtra("pushid", pushid);
                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                            pushIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    Notification notify5 = builder.build();
                    notify5.contentView = remoteView;
                    nManager.notify(14, notify5);
                    break;

                case 15: {
                    // Braces give this case its own scope for intent5 and pushIntent5; the target
                    // is a plain StartActivity view intent.
                    Intent intent5 = new Intent(context, StartActivity.class);
                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent5.setAction(Intent.ACTION_VIEW);
                    intent5.addCategory(Intent.CATEGORY_DEFAULT);

                    Intent pushIntent5 = new Intent(context, GCMRecevier.class);
                    pushIntent5.putExtra("realIntent", intent5);
                    pushIntent5.putExtra("notify_id", id);
                    pushIntent5.putExtra("pushid", pushid);
                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                            pushIntent5, PendingIntent.FLAG_UPDATE_CURRENT));

                    Notification notify7 = builder.build();
                    notify7.contentView = remoteView;
                    nManager.notify(15, notify7);
                    break;
                }

                case 16:
                    // Opens StartActivity with the user-info shortcut value and a fixed
                    // extra_intent byte.
                    Intent intent6 = new Intent(context, StartActivity.class);
                    intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent6.setAction(Intent.ACTION_VIEW);
                    intent6.addCategory(Intent.CATEGORY_DEFAULT);
                    intent6.putExtra("shortcut", ActivityUtils.JumpActivitys.userinfo_page.getValue());
                    intent6.putExtra("extra_intent", (byte) 19);

                    Intent pushIntent6 = new Intent(context, GCMRecevier.class);
                    pushIntent6.putExtra("realIntent", intent6);
                    pushIntent6.putExtra("notify_id", id);
                    pushIntent6.putExtra("pushid", pushid);

                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                            pushIntent6, PendingIntent.FLAG_UPDATE_CURRENT));

                    Notification notify6 = builder.build();
                    notify6.contentView = remoteView;
                    nManager.notify(13, notify6);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Installed means getPackageInfo returns without throwing; NameNotFoundException, any other
     * exception or a null context give false. Concatenating with an empty string turns a null
     * package name into the text null before the lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        String url = "" + packageName;
        boolean ret = false;

        if (null != context) {
            try {
                context.getPackageManager().getPackageInfo(url, 0);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                ret = false;
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Builds the notification with direct field writes and setLatestEventInfo instead of the
     * compat builder; tickerText also serves as the title. A type extra is merged into the
     * caller's own Intent, which is changed in place, and with request code 0 and
     * FLAG_UPDATE_CURRENT that extra replaces the ones on the shared StartActivity launcher
     * PendingIntent.
     */
    public static void showRemindNotification(String tickerText, String content, int id, Intent intent) {
        NotificationManager manager = (NotificationManager) KBackupApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = new Notification();
        not.icon = R.drawable.notification_logo;// 配置在Notification 状态栏的图标
        not.tickerText = tickerText;
        not.when = System.currentTimeMillis();
        not.iconLevel = 1;
        not.flags = Notification.FLAG_AUTO_CANCEL;
        Bundle bundle = new Bundle();
        bundle.putString("type", "backup_remain");
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        not.setLatestEventInfo(KBackupApplication.mContext, tickerText, content, pendingIntent);
        manager.notify(id, not);
    }

    // at most one reminder every seven days
    public boolean canRemind() {
        // When reminders are off in settings, the answer is always false. Otherwise 604800000 ms
        // (7 × 24 × 3600 × 1000) must have passed since the last reminder. Example: a reminder 3
        // days ago is 259200000 ms back, which is under the limit, so the result is false; a
        // stored time of 0 always passes.
        if (!settings.isRemindEnabled()) {
            return false;
        }

        if (System.currentTimeMillis() - settings.getLastRemindTime() < 604800000L) {
            return false;
        }

        return true;
    }

    /**
     * Any failure while looking up the service or cancelling is swallowed, so callers can cancel
     * ids that may not be showing.
     */
    public static void cancelNotification(int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {

        }
    }

    /**
     * Registers this object with the engine under key 0; a RemoteException is only printed and the
     * rest still runs. It then registers the timer receiver and stores the reminder start time
     * only once, so later starts keep the same phase. AlarmScheduler gets that start, an interval
     * of 259200000 ms (three days) and the timer action the receiver listens for.
     */
    public void start() {
        try {
            this.engine.registerDataChangeCallback(0, this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        registerReceiver();
        if (AppSettings.getInstance(KBackupApplication.mContext).getRemindStartTime() == 0L) {
            AppSettings.getInstance(KBackupApplication.mContext).setRemindStartTime(System.currentTimeMillis());
        }
        AlarmScheduler.getInstance().schedule(
                AppSettings.getInstance(KBackupApplication.mContext).getRemindStartTime(),
                259200000L, BroadcastActions.TIMER_NOTIFY_ACTION);
    }

    /**
     * Registers one receiver for the timer action on the instance context. Each broadcast runs
     * onDataChanged only while the engine is present and ready, so timer ticks before the engine
     * is ready or after stop() do nothing.
     */
    private void registerReceiver() {
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (engine != null && engine.isReady()) {
                            onDataChanged(1);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(
                    BroadcastActions.TIMER_NOTIFY_ACTION);
            this.context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the receiver and clears it so start() can register again, then unregisters the
     * engine callback and drops the engine; exceptions from the engine are only printed.
     */
    public void stop() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }

        try {
            if (this.engine != null) {
                this.engine.unregisterDataChangeCallback(0);
                this.engine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the video-move result (18) and whatever holds id 10, then posts the charging prompt
     * under id 17 with the progress value in its text. Tapping opens StartActivity on the
     * video-move page with from-extra 5.
     */
    public static void showChargePower(int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(18);
        notificationManager.cancel(10);
        builder.setContentTitle(KBackupApplication.mContext.getResources().getString(
                R.string.charge_power_notification_title_txt));
        builder.setContentText(String.format(
                KBackupApplication.mContext
                        .getString(R.string.charge_power_notification_content_txt),
                progress));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_logo_redpoint);

        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("shortcut",
                ActivityUtils.JumpActivitys.videomove_page.getValue());
        VideoMoveActivity.setFromExtra(intent, 5);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(17, builder.build());
    }

    public static void cancelChargePower() {
        // Removes only the charging prompt posted by showChargePower.
        cancelNotification(17);
    }

    /**
     * Posts nothing when the video move was interrupted or cancelled. Otherwise it clears the
     * charging prompt (17) and id 10, then posts the result under id 18, which opens the
     * video-move page with from-extra 4.
     */
    public static void showVideoMoveResult(long backupSize, int successNum, int failNum) {
        AppSettings settings = AppSettings.getInstance(KBackupApplication.mContext);
        if (!settings.isVideoMoveInterrupted() && !settings.isVideoMoveCanceled()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
            NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(17);
            notificationManager.cancel(10);
            builder.setContentTitle(buildVideoResultTitle(backupSize, successNum));
            builder.setContentText(buildVideoResultContent(successNum, failNum));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.notification_logo_redpoint);

            Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("shortcut",
                    ActivityUtils.JumpActivitys.videomove_page.getValue());
            VideoMoveActivity.setFromExtra(intent, 4);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    KBackupApplication.mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(18,
                    builder.build());
        }
    }

    /**
     * Any success gives a title with the formatted byte size; zero successes give the fixed
     * failure title.
     */
    private static String buildVideoResultTitle(long backupSize, int successNum) {
        if (successNum > 0) {
            return String.format(
                    KBackupApplication.mContext
                            .getString(R.string.video_backup_end_notification_success_title_txt),
                    FileSizeFormatter.formatSize(backupSize));
        }
        return KBackupApplication.mContext.getString(R.string.video_backup_end_notification_fail_title_txt);
    }

    /**
     * Three cases: all succeeded, partly succeeded, or none succeeded. Example: 5 and 0 give the
     * total-success text with 5; 3 and 2 give the partial text with 3 and 2; 0 successes give the
     * failure text with failNum, even when failNum is 0.
     */
    private static String buildVideoResultContent(int successNum, int failNum) {
        if (successNum > 0 && failNum <= 0) {
            return String.format(
                    KBackupApplication.mContext.getString(R.string.video_backup_end_notification_total_success_content_txt),
                    successNum);
        } else if (successNum > 0 && failNum > 0) {
            return String.format(
                    KBackupApplication.mContext.getString(R.string.video_backup_end_notification_part_success_content_txt),
                    successNum, failNum);
        } else {
            return String.format(
                    KBackupApplication.mContext.getString(R.string.video_backup_end_notification_fail_content_txt),
                    failNum);
        }
    }
}
