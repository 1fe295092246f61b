/*
 * Builds and posts the app's status-bar notifications: progress and results of backup, restore and
 * auto backup tasks, waiting-for-network and network-change prompts, push messages, a phone-bound
 * confirmation, and video-move prompts. Most static methods that show something build a fresh
 * NotificationCompat.Builder and post it under a fixed id, so a later post under the same id
 * replaces the earlier one in place. An instance made with the no-argument constructor keeps one
 * builder across showTaskNotification, which sets title, icons and tap target, and repeated
 * updateProgress calls, which rewrite the text and repost. An instance made with a context, engine
 * and BackupDataStub hooks itself up through start() as a data-change callback and as the receiver
 * of an alarm broadcast. Each check keeps per-type daily baselines and may post a reminder to back
 * up, until stop() unregisters it.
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
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.NotificationModeInfoc;
import com.drarivik.kbackup.BmKInfoc.ReportStateHolder;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.StartActivity;
import com.drarivik.kbackup.aidl.DataChangeCallback;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.engine.BackupDataStub;
import com.drarivik.kbackup.engine.BackupEngine;
import com.drarivik.kbackup.service.ActionBroadcaster;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.service.ServiceActions;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.videomove.VideoMoveActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 *
 * 通知ID：
 *      10 备份、恢复及网络提示
 *      11~15 推送（16 类推送使用 13）
 *      17 充电时视频搬家
 *      18 视频搬家结果
 */
@SuppressWarnings("deprecation")
public final class BackupNotifier implements DataChangeCallback {

    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
     * onDataChanged posts a reminder only when at least this long has passed since the last one
     * recorded in settings.
     */
    private static final int BACKUP_INTERVAL = 7 * 24 * 60 * 60 * 1000;

    /**
     * End of the reminder window: onDataChanged allows a reminder only up to 23:00:00 of the
     * current day, so a check late in the evening posts nothing.
     */
    private static final int BACKUP_END_HOUR = 23;

    /**
     * 允许提醒的开始时间，早8点
     */
    private static final int BOOT_START_HOUR = 8;

    /**
     * Shared across showTaskNotification and updateProgress: the first fills title, icons and tap
     * target, and the second only rewrites title and text and reposts. showTaskNotification must
     * therefore run first. Null on instances built by the three-argument constructor.
     */
    private NotificationCompat.Builder builder = null;
    /**
     * Set only by the no-argument constructor; updateProgress posts through it, so the
     * three-argument instance cannot show progress.
     */
    private NotificationManager notificationManager = null;

    /**
     * Set only by the three-argument constructor; onDataChanged reads the reminder strings from
     * it, and start/stop register and unregister the receiver on it.
     */
    private Context context = null;
    /**
     * Read by onDataChanged for the reminder switch and for the time of the last reminder, which
     * it also updates.
     */
    private BackupSettings settings = null;
    /**
     * Item count of the current task, stored by showTaskNotification. updateProgressText uses it
     * as a format argument and to choose between singular and plural strings.
     */
    private int totalCount;

    private ReportStateHolder statsReporter = ReportStateHolder.getInstance();

    /**
     * Starts at 0, which matches no case in updateProgress, so the text stays untouched until
     * showTaskNotification stores a real type.
     */
    private int taskType = 0;

    /**
     * Non-null exactly while registered: start creates and registers it only when it is null, and
     * stop unregisters it and clears it, so a repeated start does not register twice.
     */
    private BroadcastReceiver stateReceiver;

    /**
     * Static, so it is shared by every instance. It keeps startForegroundNotification from showing
     * a second foreground notification and stopForegroundNotification from hiding when nothing was
     * shown.
     */
    private static boolean foregroundShown = false;

    /**
     * Instance for task progress: only builder and notificationManager are set, while context,
     * settings and engine stay null.
     */
    public BackupNotifier() {
        builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Instance for reminder checks: fills context, settings, engine and engineListener but leaves
     * builder and notificationManager null, so this instance must not call showTaskNotification or
     * updateProgress.
     */
    public BackupNotifier(Context theContext, BackupEngine backupEngine, BackupDataStub inHandler) {
        context = theContext;
        settings = BackupSettings.getInstance(context);
        engine = backupEngine;
        engineListener = inHandler;
    }

    /**
     * Hands a running-auto-backup notification to the core service as its foreground notification.
     * It does nothing when the service is not available yet or when one is already shown.
     */
    public static void startForegroundNotification() {
        // Below API 18, this method and stopForegroundNotification do nothing at all.
        if (Build.VERSION.SDK_INT >= 18) {
            KBackupCoreService service = KBackupApplication.getInstance().getCoreService();
            if (null != service && !foregroundShown) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
                builder.setContentTitle(KBackupApplication.mContext.getString(R.string.toast_autobackup_running));
                builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                        R.drawable.notification_logo));
                builder.setSmallIcon(R.drawable.notification_done_fail);
                Notification n = builder.build();
                service.showForegroundNotification(n);
                // Set only after the service took the notification; when the service was null the
                // flag stays false, so a later call tries again.
                foregroundShown = true;
            }
        }
    }

    /**
     * Removes the foreground notification only if this class showed one. If the service is gone at
     * that moment the flag stays true, so a later call tries again.
     */
    public static void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= 18) {
            if (foregroundShown) {
                KBackupCoreService service = KBackupApplication.getInstance().getCoreService();
                if (null != service) {
                    service.hideForegroundNotification();
                    foregroundShown = false;
                }
            }
        }
    }

    /**
     * 功能：显示开始备份、恢复、自动备份的通知
     * 
     * @param TASK_TYPE 任务类型，20表示备份，21表示恢复，22表示自动备份
     * @param TOTALCOUNT 备份或恢复的文件数量
     */
    public final void showTaskNotification(int TASK_TYPE, int TOTALCOUNT) {
        // Both values are kept for updateProgress, which picks its strings by taskType and its
        // counts by totalCount.
        taskType = TASK_TYPE;
        totalCount = TOTALCOUNT;
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The tap opens StartActivity as a launcher entry carrying extra_notification and, for
        // known task types, an extra_type naming the task.
        intent.putExtra("extra_notification", "extra_notification");
        // An unknown task type sets no title and no extra_type here, and no small icon below.
        switch (taskType) {
            case 20: {
                builder.setContentTitle(KBackupApplication.mContext.getString(R.string.noti_backup_runing));
                intent.putExtra("extra_type", "backup");
                break;
            }
            case 22: {
                builder.setContentTitle(KBackupApplication.mContext.getString(R.string.noti_autobackup_running));
                intent.putExtra("extra_type", "autobackup");
                break;
            }
            case 21: {
                builder.setContentTitle(KBackupApplication.mContext.getString(R.string.noti_restore_running));
                intent.putExtra("extra_type", "restore");
                break;
            }
        }
        // Ongoing, so it cannot be swiped away while the task runs. Nothing is posted here; the
        // first post happens in updateProgress.
        builder.setOngoing(true);
        // Request code 0 with FLAG_UPDATE_CURRENT: every StartActivity intent in this class with
        // ACTION_MAIN and the launcher category matches this one, since extras are not compared.
        // They all share one PendingIntent, and the extras of the most recent one apply to every
        // such notification still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // Backup and auto backup share the backup animation; restore gets its own.
        if (taskType == 20 || taskType == 22) {
            builder.setSmallIcon(R.drawable.notification_backup_anim_list);
        } else if (taskType == 21) {
            builder.setSmallIcon(R.drawable.notification_restore_anim_list);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                R.drawable.notification_logo));
    }

    /**
     * 功能：更新通知进度
     * 
     * @param progress 已处理的文件数量
     */
    public final void updateProgress(int progress) {
        // Each known task type passes its own pair of title strings: the first for a single item,
        // the second for more than one.
        switch (taskType) {
            case 20: {
                updateProgressText(progress, R.string.noti_backup_runing_title_1, R.string.noti_backup_runing_title_2);
                break;
            }
            case 22: {
                updateProgressText(progress, R.string.noti_autobackup_running_title_1,
                        R.string.noti_autobackup_running_title_2);
                break;
            }
            case 21: {
                updateProgressText(progress, R.string.noti_restore_running_title_1,
                        R.string.noti_restore_running_title_2);
                break;
            }
        }

        // Any exception from building or posting is swallowed, so updateProgress returns normally.
        // Id 10 replaces the previous progress post.
        try {
            notificationManager.notify(10, builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * The title comes from totalCount and the text from progress, and the plural string is chosen
     * when the count is above 1. Progress above the total is shown as total of total: with
     * totalCount 10, progress 12 formats (10, 10), progress 4 formats (4, 10), and progress 1
     * formats (1, 10) with the singular text.
     */
    private void updateProgressText(int progress, int contentText1Id, int contentText2Id) {
        builder.setContentTitle(String.format(
                KBackupApplication.mContext.getString(totalCount > 1 ? contentText2Id : contentText1Id), totalCount));
        if (progress > totalCount) {
            builder.setContentText(String.format(KBackupApplication.mContext
                    .getString(totalCount > 1 ? R.string.noti_runing_content_2 : R.string.noti_runing_content_1),
                    totalCount, totalCount));
        } else {
            builder.setContentText(String.format(KBackupApplication.mContext
                    .getString(progress > 1 ? R.string.noti_runing_content_2 : R.string.noti_runing_content_1),
                    progress, totalCount));
        }
    }

    /**
     * Replaces the progress notification (id 10) with the task's outcome. errcode 0 counts as
     * success and shows count2. Any other errcode goes through fillFailureNotification with count1
     * and count2. The tap opens StartActivity carrying type and errcode.
     */
    public static void showTaskResult(int errcode, int taskType, int count1, int count2) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("extra_notification", "extra_notification");

        // Ids 5 and 18 are cancelled before anything is posted; 18 is the video-move result.
        notificationManager.cancel(5);
        notificationManager.cancel(18);
        Bundle extras = new Bundle();
        // Only count2 is passed on the success path.
        if (errcode == 0) {
            switch (taskType) {
                // Each task and outcome pair reports its own byte code, through
                // fillSuccessNotification or fillFailureNotification.
                case 20:
                    fillSuccessNotification(count2, builder, extras, "backup",
                            R.string.noti_backup_success_title_1, R.string.noti_backup_success_title_2,
                            (byte) 4);

                    break;
                case 21:
                    fillSuccessNotification(count2, builder, extras, "restore",
                            R.string.noti_restore_success_title_1, R.string.noti_restore_success_title_2,
                            (byte) 6);
                    break;
                // Auto backup reuses the backup success strings.
                case 22:
                    fillSuccessNotification(count2, builder, extras, "autobackup",
                            R.string.noti_backup_success_title_1, R.string.noti_backup_success_title_2,
                            (byte) 2);
                    break;
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                    R.drawable.notification_logo));
            builder.setSmallIcon(R.drawable.notification_done_success);
        } else {
            switch (taskType) {
                case 20:
                    // On failure the type extra is set here, because fillFailureNotification takes
                    // no Bundle.
                    extras.putString("type", "backup");
                    fillFailureNotification(taskType, count1, count2, builder,
                            R.string.noti_backup_success_title_1, R.string.noti_backup_success_title_2,
                            (byte) 5);
                    break;
                case 21:
                    extras.putString("type", "restore");
                    fillFailureNotification(taskType, count1, count2, builder,
                            R.string.noti_restore_success_title_1, R.string.noti_restore_success_title_2,
                            (byte) 7);

                    break;
                case 22:
                    extras.putString("type", "autobackup");
                    fillFailureNotification(taskType, count1, count2, builder,
                            R.string.noti_backup_success_title_1, R.string.noti_backup_success_title_2,
                            (byte) 3);
                    break;
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                    R.drawable.notification_logo));
            builder.setSmallIcon(R.drawable.notification_done_fail);
        }
        // Time, auto-cancel and icons are set after the switch, so an unknown task type still
        // posts, with no title or text.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification n = builder.build();
        // Written after build, so the logo replaces the small-icon resource stored in the built
        // notification.
        n.icon = R.drawable.notification_logo;
        // errcode joins type in the Bundle, and the Bundle's entries are then put on the intent
        // before the PendingIntent is made.
        extras.putInt("errcode", errcode);
        intent.putExtras(extras);
        PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The tap target is set on the built notification instead of on the builder.
        n.contentIntent = contentIntent;
        // Same id 10 as the progress notification, so the result takes its place.
        notificationManager.notify(10, n);
    }

    /**
     * Sets the type extra, a title with nBackup (plural string above 1, so 0 and 1 get the
     * singular), and the fixed success text, then reports the show with code.
     */
    private static void fillSuccessNotification(int nBackup, NotificationCompat.Builder builder, Bundle extras,
            String extraType, int SingularId, int PluralId, byte code) {
        extras.putString("type", extraType);
        builder.setContentTitle(String.format(
                KBackupApplication.mContext.getString(nBackup > 1 ? PluralId : SingularId), nBackup));
        builder.setContentText(KBackupApplication.mContext.getString(R.string.noti_success_content));

        // The returned instance is not kept; reporting goes through the static method.
        NotificationModeInfoc.getInstance();
        NotificationModeInfoc.reportNotificationShow(code);
    }

    /**
     * nBackup is the number of items that succeeded. nTotal is the number placed in the failure
     * strings. code is reported once the title and text are set.
     */
    private static void fillFailureNotification(int taskType, int nTotal, int nBackup,
            NotificationCompat.Builder builder, int SingularId, int PluralId, byte code) {
        // Some items succeeded: the title counts them, and the text reports nTotal failures when
        // nTotal is positive. For example, nBackup 3 and nTotal 2 give the plural title with 3 and
        // fail_content_2 with 2, while nBackup 1 and nTotal 0 give the singular title with the
        // success text.
        if (nBackup > 0) {
            builder.setContentTitle(String.format(
                    KBackupApplication.mContext.getString(nBackup > 1 ? PluralId : SingularId), nBackup));
            if (nTotal > 0) {
                builder.setContentText(String.format(KBackupApplication.mContext
                        .getString(nTotal <= 1 ? R.string.noti_backup_fail_content_1 : R.string.noti_backup_fail_content_2),
                        nTotal));
            } else {
                builder.setContentText(KBackupApplication.mContext.getString(R.string.noti_success_content));
            }
        } else if (taskType == 21) {
            builder.setContentTitle(String.format(KBackupApplication.mContext
                    .getString(nTotal <= 1 ? R.string.noti_restore_fail_title_1 : R.string.noti_restore_fail_title_2),
                    nTotal));
            builder.setContentText(KBackupApplication.mContext.getString(R.string.noti_success_content));
        } else {
            builder.setContentTitle(String.format(KBackupApplication.mContext
                    .getString(nTotal <= 1 ? R.string.noti_backup_fail_title_1 : R.string.noti_backup_fail_title_2),
                    nTotal));
            builder.setContentText(KBackupApplication.mContext.getString(R.string.noti_success_content));
        }
        NotificationModeInfoc.getInstance();
        NotificationModeInfoc.reportNotificationShow(code);
    }

    /**
     * Confirms a finished phone verification under id 10, replacing any task or network
     * notification shown there. The tap opens MainActivity.
     */
    public static void showPhoneBoundNotification(String areaCode, String phoneNumber) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setContentText(KBackupApplication.mContext.getString(R.string.verify_phone_complete_notify_content));
        builder.setContentTitle(KBackupApplication.mContext.getString(R.string.verify_phone_complete_notify_title));
        Intent push_intent = new Intent(KBackupApplication.mContext, MainActivity.class);
        push_intent.setAction(Intent.ACTION_MAIN);
        push_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Bundle ex = new Bundle();
        ex.putString("extra_key_country_code", areaCode);
        ex.putString("extra_key_phone_number", phoneNumber);
        // Area code and number travel as one nested Bundle under bind_info, not as top-level
        // extras.
        push_intent.putExtra("bind_info", ex);
        PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, push_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                R.drawable.bind_phone_completed_notifi_icon));
        builder.setSmallIcon(R.drawable.bind_phone_completed_notifi_icon);
        builder.setAutoCancel(true);
        Notification n = builder.build();
        notificationManager.notify(10, n);
    }

    /**
     * Says a task is waiting for a network. type 1 selects the restore title and any other type a
     * backup title. from 2 with a backup gets the timing title. Reporting happens only for backup
     * titles with from 1 (code 9) or from 2 (code 8).
     */
    public static void showNetworkWaitNotification(int from, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        String title = null;
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (from == 1) {
            if (type == 1) {
                title = KBackupApplication.mContext.getString(R.string.network_notification_restore_background_title);
            } else {
                title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);
                // 上报
                NotificationModeInfoc.getInstance();
                NotificationModeInfoc.reportNotificationShow((byte) 9);
            }
        } else if (from == 2) {
            if (type == 1) {
                title = KBackupApplication.mContext.getString(R.string.network_notification_restore_background_title);
            } else {
                title = KBackupApplication.mContext.getString(R.string.network_notification_backup_timing_title);
                // 上报
                NotificationModeInfoc.getInstance();
                NotificationModeInfoc.reportNotificationShow((byte) 8);
            }

        } else {
            if (type == 1) {
                title = KBackupApplication.mContext.getString(R.string.network_notification_restore_background_title);
            } else {
                title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);
            }
        }

        builder.setContentTitle(title);
        builder.setContentText(KBackupApplication.mContext.getString(R.string.network_notification_content_no_net));

        Intent resume_intent = new Intent(KBackupApplication.mContext, AsyncDetailActivity.class);
        resume_intent.setAction(Intent.ACTION_VIEW);
        // operation is true only when type is 0, and from is passed through unchanged.
        resume_intent.putExtra("operation", type == 0);
        resume_intent.putExtra("from_notification", from);
        resume_intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 0 with FLAG_UPDATE_CURRENT: showNetworkChangeNotice builds an
        // AsyncDetailActivity intent with the same action and category. Both share one
        // PendingIntent, whose extras come from whichever was built last.
        PendingIntent resume_pending_intent = PendingIntent.getActivity(KBackupApplication.mContext, 0,
                resume_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resume_pending_intent);

        builder.setSmallIcon(R.drawable.notification_logo);

        builder.setAutoCancel(true);
        Notification n = builder.build();
        notificationManager.notify(10, n);
    }

    /**
     * Offers to continue on the current network or wait for Wi-Fi, with the pending size in the
     * text, under id 10. The two buttons and the body tap all send broadcasts instead of opening
     * activities. type 1 gets a restore title only when from is 1, and from 2 always gets the
     * timing title.
     */
    public static void showNetworkChangeNotification(int from, long backupSize, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = null;
        if (from == 1) {
            if (type == 1)
                title = KBackupApplication.mContext.getString(R.string.network_notification_restore_background_title);
            else {
                title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);
            }
        } else if (from == 2) {
            title = KBackupApplication.mContext.getString(R.string.network_notification_backup_timing_title);
        } else {
            title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);
        }
        // Continue now Button
        Intent resume_intent = new Intent();
        // Both button broadcasts carry the source as autoOrUiBackup and a backup flag that is true
        // only for type 0.
        resume_intent.setAction("com.drarivik.kbackup.ACTION_NOW_GONO");
        resume_intent.putExtra("autoOrUiBackup", from);
        resume_intent.putExtra("backupOrRestory", type == 0);
        // The two button intents differ only in action, and that is enough for each to get its own
        // PendingIntent under the same request code 0. With equal actions the second would
        // overwrite the first's extras.
        PendingIntent resume_pending_intent = PendingIntent.getBroadcast(KBackupApplication.mContext, 0,
                resume_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0,
                KBackupApplication.mContext.getString(R.string.network_notification_btn_continue_now),
                resume_pending_intent);

        Intent resume_intent_wifi = new Intent();
        resume_intent_wifi.setAction("com.drarivik.kbackup.ACTION_WIFI_GONO");
        resume_intent_wifi.putExtra("autoOrUiBackup", from);
        resume_intent_wifi.putExtra("backupOrRestory", type == 0);
        PendingIntent resume_pending_intent_wifi = PendingIntent.getBroadcast(KBackupApplication.mContext, 0,
                resume_intent_wifi, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0,
                KBackupApplication.mContext.getString(R.string.network_notification_btn_continue_wifi),
                resume_pending_intent_wifi);

        String sizeText = null;
        DecimalFormat df = new DecimalFormat("#0.0");
        // Size text in MB from a byte count. 0 reads 0MB, and anything up to 104857.6 bytes (0.1 ×
        // 1024 × 1024) reads 0.1MB instead of 0.0MB. Larger sizes are divided by 1,048,576 and
        // given one decimal, so 5,242,880 bytes gives 5.0MB.
        if (backupSize == 0) {
            sizeText = "0MB";
        } else if (backupSize <= 104857.6) {
            sizeText = "0.1MB";
        } else {
            sizeText = df.format(backupSize / (1024.0 * 1024.0)) + "MB";
        }
        String content = KBackupApplication.mContext.getString(R.string.network_notification_change_content, sizeText);
        builder.setContentTitle(title);
        builder.setContentText(content);

        Intent resume_intent_content = new Intent();
        // The body tap sends a third action, carrying the raw byte size and the backup flag but no
        // source.
        resume_intent_content.setAction("com.drarivik.kbackup.ACTION_NETWORK_CHANGE_NOTIFICATION_CLICKED");
        resume_intent_content.putExtra("backupOrRestory", type == 0);
        resume_intent_content.putExtra("backupSize", backupSize);
        PendingIntent resume_pending_intent_content = PendingIntent.getBroadcast(KBackupApplication.mContext, 0,
                resume_intent_content, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resume_pending_intent_content);
        builder.setSmallIcon(R.drawable.notification_logo);

        // Auto-cancel removes the notification on a body tap; the button actions are separate
        // PendingIntents.
        builder.setAutoCancel(true);
        Notification n = builder.build();
        notificationManager.notify(10, n);
    }

    /**
     * Posts a plain network-change notice under id 10, choosing its title exactly as
     * showNetworkChangeNotification does. The tap opens AsyncDetailActivity without operation or
     * from extras.
     */
    public static void showNetworkChangeNotice(int from, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = null;
        if (from == 1) {
            if (type == 1)
                title = KBackupApplication.mContext.getString(R.string.network_notification_restore_background_title);
            else {
                title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);
            }
        } else if (from == 2) {
            title = KBackupApplication.mContext.getString(R.string.network_notification_backup_timing_title);
        } else
            title = KBackupApplication.mContext.getString(R.string.network_notification_backup_background_title);

        String content = KBackupApplication.mContext
                .getString(R.string.network_notification_change_notice_content);
        builder.setContentTitle(title);
        builder.setContentText(content);

        Intent resume_intent = new Intent(KBackupApplication.mContext, AsyncDetailActivity.class);
        resume_intent.setAction(Intent.ACTION_VIEW);
        resume_intent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent resume_pending_intent = PendingIntent.getActivity(KBackupApplication.mContext, 0,
                resume_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resume_pending_intent);
        builder.setSmallIcon(R.drawable.notification_logo);

        builder.setAutoCancel(true);
        Notification n = builder.build();
        notificationManager.notify(10, n);
    }

    /**
     * Package-visible so that BackupStateReceiver can read it. After stop sets it to null, the
     * receiver skips the check.
     */
    BackupEngine engine;

    /**
     * Source of the per-type counts read in onDataChanged; set only by the three-argument
     * constructor.
     */
    private BackupDataStub engineListener;

    @Override
    public final IBinder asBinder() {
        return null;
    }

    /**
     * Keeps daily per-type baselines in BackupSettings and decides whether to post the backup
     * reminder under id 10. runningStatus is not read, and every path returns 0. Needs an instance
     * from the three-argument constructor, since it uses engineListener, settings and context.
     */
    @Override
    public final int onDataChanged(int runningStatus) throws RemoteException {
        BackupSettings mBackupSettings = BackupSettings.getInstance(KBackupApplication.mContext);
        Long lastRecordedDate = mBackupSettings.getDateDataChangeFirstTime();
        // For ids 1 to 4, each count is getCountById plus getStatusD for that id, and each sum is
        // stored under the setting named for it below.
        int ncontacts = engineListener.getCountById(1) + engineListener.getStatusD(1);
        int nsms = engineListener.getCountById(2) + engineListener.getStatusD(2);
        int ncalllog = engineListener.getCountById(3) + engineListener.getStatusD(3);
        int ncalendar = engineListener.getCountById(4) + engineListener.getStatusD(4);
        int nvideo = engineListener.getStatusD(15) + engineListener.getStatusD(15);

        // A stored date of 0 means no baseline exists yet, so today's counts become both baseline
        // and current. On a later day, the current counts saved by the previous check become the
        // new baseline. For example, if the last check yesterday saved sms 100 and today's first
        // check sees 108, the baseline is 100 and the growth is 8. A second check today seeing 110
        // keeps the baseline at 100, so the growth is 10.
        if (lastRecordedDate == 0) {
            mBackupSettings.setDateDataChangeFirstTime(System.currentTimeMillis());
            mBackupSettings.setContactsFirstChange(ncontacts);
            mBackupSettings.setSmsFirstChange(nsms);
            mBackupSettings.setCalllogFirstChange(ncalllog);
            mBackupSettings.setCalendarFirstChange(ncalendar);
            mBackupSettings.setVideoFirstChange(nvideo);
        } else if (!DateUtils.isToday(lastRecordedDate)) {
            mBackupSettings.setDateDataChangeFirstTime(System.currentTimeMillis());
            mBackupSettings.setContactsFirstChange(mBackupSettings.getContactsCurrentChange());
            mBackupSettings.setSmsFirstChange(mBackupSettings.getSmsCurrentChange());
            mBackupSettings.setCalllogFirstChange(mBackupSettings.getCalllogCurrentChange());
            mBackupSettings.setCalendarFirstChange(mBackupSettings.getCalendarCurrentChange());
            mBackupSettings.setVideoFirstChange(mBackupSettings.getVideoCurrentChange());
        }
        // Current counts are saved on every check, so they become the next day's baseline.
        mBackupSettings.setContactsCurrentChange(ncontacts);
        mBackupSettings.setSmsCurrentChange(nsms);
        mBackupSettings.setCalllogCurrentChange(ncalllog);
        mBackupSettings.setCalendarCurrentChange(ncalendar);
        mBackupSettings.setVideoCurrentChange(nvideo);

        boolean contactsNoti = BackupSwitches.getSwitch00();
        boolean smsNoti = BackupSwitches.getSwitch01();
        boolean calllogNoti = BackupSwitches.getSwitch02();
        boolean calendarNoti = BackupSwitches.getSwitch03();

        // Contacts need any growth over the baseline. Sms and calendar need growth of at least 5
        // and call log at least 15, as tested below.
        boolean bNewContacts = (mBackupSettings.getContactsCurrentChange() - mBackupSettings.getContactsFirstChange()) > 0;

        int smsAdd = mBackupSettings.getSmsCurrentChange() - mBackupSettings.getSmsFirstChange();
        int calllogAdd = mBackupSettings.getCalllogCurrentChange() - mBackupSettings.getCalllogFirstChange();
        int calendarAdd = mBackupSettings.getCalendarCurrentChange() - mBackupSettings.getCalendarFirstChange();

        // getCountById alone, without getStatusD, gives the numbers shown in the reminder text,
        // and it also forms the second half of each threshold.
        int contactsNew = engineListener.getCountById(1);
        int smsNew = engineListener.getCountById(2);
        int calllogNew = engineListener.getCountById(3);
        int calendarNew = engineListener.getCountById(4);

        boolean startNotify = false;
        boolean cancelNotify = false;

        long now = System.currentTimeMillis(); // 当前时间
        // The window runs from 08:00 to 23:00 of the current day in the device's default time
        // zone, and both ends are inclusive.
        startNotify = now >= getTodayTimeAtHour(BOOT_START_HOUR) && now <= getTodayTimeAtHour(BACKUP_END_HOUR);
        // cancelNotify equals startNotify, so the outer test below is just the time window.
        cancelNotify = startNotify;

        if (cancelNotify) {
            // The settings switch must also be on, and at least BACKUP_INTERVAL must have passed
            // since the last reminder. A reminder shown 3 days ago blocks this one until 7 full
            // days have passed.
            if (startNotify && settings.isBackupNotify()
                    && System.currentTimeMillis() - settings.getShowedNotificationTime() >= BACKUP_INTERVAL) {
                // One qualifying type is enough. For example, with the sms switch on, a baseline
                // of 100, current 108 and getCountById(2) of 6, smsAdd is 8 and smsNew is 6, so
                // the reminder fires even when no other type qualifies.
                startNotify = startNotify
                        && ((contactsNoti && bNewContacts && contactsNew > 0)
                        || (smsNoti && smsAdd >= 5 && smsNew >= 5)
                        || (calllogNoti && calllogAdd >= 15 && calllogNew >= 15) || (calendarNoti && calendarAdd >= 5 && calendarNew >= 5));

                if (startNotify) {
                    String noticebar_title = context.getString(R.string.notification_title);
                    StringBuffer content = new StringBuffer();
                    content.append(context.getString(R.string.notification_content));

                    // The text lists every switched-on type with a positive new count, not only
                    // the types that met a threshold.
                    if (contactsNoti && contactsNew > 0) {
                        content.append(String.format(context.getString(R.string.notification_content_add1),
                                contactsNew));
                    }

                    if (smsNoti && smsNew > 0) {
                        // A comma goes before an entry when any earlier type has a positive new
                        // count, judged by the count alone and not by that type's switch.
                        if (contactsNew > 0) {
                            content.append(",");
                        }
                        content.append(String.format(context.getString(R.string.notification_content_add2), smsNew));
                    }

                    if (calllogNoti && calllogNew > 0) {
                        if ((contactsNew > 0) || (smsNew > 0)) {
                            content.append(",");
                        }
                        content.append(String.format(context.getString(R.string.notification_content_add3),
                                calllogNew));
                    }

                    if (calendarNoti && calendarNew > 0) {
                        if ((contactsNew > 0) || (smsNew > 0) || (calllogNew > 0)) {
                            content.append(",");
                        }
                        content.append(String.format(context.getString(R.string.notification_content_add4),
                                calendarNew));
                    }
                    String containttext = content.toString();
                    // Recording the time here starts the 7-day wait before the next reminder.
                    settings.setShowedNotificationTime(System.currentTimeMillis());
                    Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Built with the Notification constructor and setLatestEventInfo instead of
                    // the compat builder. The class-level SuppressWarnings covers these deprecated
                    // calls.
                    Notification noti = new Notification();
                    noti.icon = R.drawable.notification_logo;
                    noti.tickerText = noticebar_title;
                    noti.when = System.currentTimeMillis();
                    noti.iconLevel = 1;
                    // Auto-cancel alone removes the notification when tapped; nothing marks it
                    // ongoing.
                    noti.flags = Notification.FLAG_AUTO_CANCEL;
                    Bundle gaBundle = new Bundle();
                    // type backup_remain travels with the tap to StartActivity.
                    gaBundle.putString("type", "backup_remain");
                    intent.putExtras(gaBundle);
                    PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    noti.setLatestEventInfo(KBackupApplication.mContext, noticebar_title, containttext,
                            contentIntent);
                    // Id 10, so the reminder replaces any task, network or result notification
                    // shown there.
                    notificationManager.notify(10, noti);
                    settings.isBackupNotify();
                    NotificationModeInfoc.getInstance();
                    NotificationModeInfoc.reportNotificationShow((byte) 1);
                }
            }
        }
        return 0;
    }

    /**
     * Posts a push message described by args. id picks both the tap target and the notification
     * id, and title and content fill the standard fields and a custom layout. Args that are null
     * or lack id post nothing, as does any id not handled in the switch. Every tap and dismissal
     * is sent as a broadcast to GCMRecevier carrying notify_id and pushid.
     */
    public static void showPushNotification(Context context, Bundle args, Bitmap bitmap) {
        if (args == null || !args.containsKey("id")) {
            return;
        }

        int flag = args.getInt("id");
        String title = args.getString("title");
        String content = args.getString("content");
        String url = args.getString("url");
        String packagename = args.getString("packageName");
        String pushid = args.getString("pushid");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
        // Below API 11, neither the large icon nor the layout image is set.
        if (Build.VERSION.SDK_INT >= 11) {
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
                remoteView.setImageViewBitmap(R.id.push_notif_logo_iv, bitmap);
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(KBackupApplication.mContext.getResources(),
                        R.drawable.notification_logo));
                remoteView.setImageViewResource(R.id.push_notif_logo_iv, R.drawable.notification_logo);
            }
        }
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setContentTitle(title);
        builder.setContentText(content);
        remoteView.setTextViewText(R.id.push_notify_content_title, title);
        remoteView.setTextViewText(R.id.push_notify_content_text, content);

        // The dismiss broadcast has action remove_notify while the tap broadcasts have none, so
        // they can share request code flag without replacing each other. Different push ids get
        // separate PendingIntents.
        Intent deleteIntent = new Intent(context, GCMRecevier.class);
        deleteIntent.setAction("remove_notify");
        deleteIntent.putExtra("notify_id", flag);
        deleteIntent.putExtra("pushid", pushid);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, flag, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setAutoCancel(true);
        switch (flag) {
            case 11: {
                Intent intent = new Intent(context, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Taps go as a broadcast to GCMRecevier, with the activity to open in
                // "realIntent", under the notification's id so that each keeps its own extras.
                Intent viewIntent = new Intent(context, GCMRecevier.class);
                viewIntent.putExtra("realIntent", intent);
                viewIntent.putExtra("notify_id", flag);
                viewIntent.putExtra("pushid", pushid);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                // Assigned after build, so the custom layout replaces the standard content view of
                // the posted notification.
                notification.contentView = remoteView;
                nm.notify(11, notification);
            }
                break;
            case 12: {
                // A null or empty package name falls back to AppInfoUtils.getPackageName(). A
                // package that is already installed gets no notification at all.
                if (packagename == null || packagename.isEmpty()) {
                    packagename = AppInfoUtils.getPackageName();
                } else if (isPackageInstalled(context, packagename)) {
                    break;
                }
                // Tries the store app's activity first. When it resolves, the first match is
                // pinned as the explicit component and wrapped for GCMRecevier.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(Uri.parse("market://details?id=" + packagename));
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps != null && !apps.isEmpty()) {
                    intent.setComponent(new ComponentName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
                    Intent viewIntent = new Intent(context, GCMRecevier.class);
                    viewIntent.putExtra("realIntent", intent);
                    viewIntent.putExtra("notify_id", flag);
                    viewIntent.putExtra("pushid", pushid);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                } else {
                    // Browser to Google Play Store.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" + packagename));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    PackageManager pM = context.getPackageManager();
                    List<ResolveInfo> acts = pM.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (acts != null && !acts.isEmpty()) {
                        browserIntent.setComponent(new ComponentName(acts.get(0).activityInfo.packageName,
                                acts.get(0).activityInfo.name));
                        Intent browserViewIntent = new Intent(context, GCMRecevier.class);
                        browserViewIntent.putExtra("realIntent", browserIntent);
                        browserViewIntent.putExtra("notify_id", flag);
                        browserViewIntent.putExtra("pushid", pushid);
                        PendingIntent browserPendingIntent = PendingIntent.getBroadcast(context, flag,
                                browserViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(browserPendingIntent);
                    }
                }
                // Posted whether or not a tap target was set.
                Notification notification = builder.build();
                notification.contentView = remoteView;
                nm.notify(12, notification);
            }
                break;
            case 14: {
                // Only URLs whose lowercase form starts with http are used; a null, empty or other
                // URL posts nothing.
                if (null != url && !url.isEmpty() && url.toLowerCase().startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("" + url));
                    PackageManager pM = context.getPackageManager();
                    List<ResolveInfo> acts = pM.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // If no activity resolves, the intent stays implicit but is still wrapped and
                    // posted.
                    if (acts != null && !acts.isEmpty()) {
                        intent.setComponent(new ComponentName(acts.get(0).activityInfo.packageName,
                                acts.get(0).activityInfo.name));
                    }
                    Intent viewIntent = new Intent(context, GCMRecevier.class);
                    viewIntent.putExtra("realIntent", intent);
                    viewIntent.putExtra("notify_id", flag);
                    viewIntent.putExtra("pushid", pushid);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    notification.contentView = remoteView;
                    nm.notify(14, notification);
                }
            }
                break;
            case 15: {
                Intent intent = new Intent(context, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Intent viewIntent = new Intent(context, GCMRecevier.class);
                viewIntent.putExtra("realIntent", intent);
                viewIntent.putExtra("notify_id", flag);
                viewIntent.putExtra("pushid", pushid);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                notification.contentView = remoteView;
                nm.notify(15, notification);
            }
                break;
            // Type 16 posts under id 13, so it and type 13 replace each other on screen. Their
            // request codes still differ (16 against 13), so their PendingIntents stay separate.
            case 16: {
                Intent intent = new Intent(context, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("shortcut", ActivityUtils.JumpActivitys.userinfo_page.getKey());
                intent.putExtra("extra_intent", (byte) 19);
                Intent viewIntent = new Intent(context, GCMRecevier.class);
                viewIntent.putExtra("realIntent", intent);
                viewIntent.putExtra("notify_id", flag);
                viewIntent.putExtra("pushid", pushid);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                notification.contentView = remoteView;
                nm.notify(13, notification);
            }
                break;
            case 13: {
                Intent intent = new Intent(context, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("shortcut", ActivityUtils.JumpActivitys.expend_cloudspace.getKey());
                intent.putExtra("extra_intent", (byte) 42);
                intent.putExtra("extra_intent_click_et", 0);
                Intent viewIntent = new Intent(context, GCMRecevier.class);
                viewIntent.putExtra("realIntent", intent);
                viewIntent.putExtra("notify_id", flag);
                viewIntent.putExtra("pushid", pushid);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, viewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                notification.contentView = remoteView;
                nm.notify(13, notification);
            }
                break;
        }
    }

    /**
     * Reports whether the package manager knows pckName. A null context gives false, and so does
     * any exception, not only NameNotFoundException. A null name turns into the text "null"
     * through the string concatenation.
     */
    public static boolean isPackageInstalled(Context context, String pckName) {
        boolean installed = false;
        pckName = "" + pckName;
        if (context == null) {
            return installed;
        }
        try {
            context.getPackageManager().getPackageInfo(pckName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Any exception from looking up the manager or cancelling is swallowed.
     */
    public static void cancelNotification(int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {
        }
    }

    /**
     * 返回今天指定小时整点的时间
     */
    private static long getTodayTimeAtHour(int hour) {
        // Only hour, minute and second are set, so the milliseconds of the current time remain in
        // the result.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long time = calendar.getTimeInMillis();
        return time;
    }

    /**
     * 注册数据变化回调和提醒定时器
     */
    public final void start() {
        // Passes this notifier to the engine with filter 0. A RemoteException is printed, and
        // start still goes on to register the receiver and the alarm.
        try {
            engine.queryByFilter(0, this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The receiver is created once. It calls onDataChanged for this notifier only while the
        // engine is set and running.
        if (stateReceiver == null) {
            stateReceiver = new BackupStateReceiver(BackupNotifier.this);
            final IntentFilter filter = new IntentFilter(ServiceActions.showNotificationTreeDateAction);
            context.registerReceiver(stateReceiver, filter);
        }

        // The first-alarm time is stored only when none is saved yet; later starts keep the stored
        // value.
        if (BackupSettings.getInstance(KBackupApplication.mContext).getNotificationAlarmFirstTime() == 0L) {
            BackupSettings.getInstance(KBackupApplication.mContext)
                    .setNotificationAlarmFirstTime(System.currentTimeMillis());
        }

        ActionBroadcaster broadcaster = ActionBroadcaster.getInstance();
        BackupSettings.getInstance(KBackupApplication.mContext).getNotificationAlarmFirstTime();
        // Starts the alarm for the same action that the receiver above was registered for.
        broadcaster.startAlarm(ServiceActions.showNotificationTreeDateAction);
    }

    /**
     * 注销数据变化回调和广播接收
     */
    public final void stop() {
        // Both steps check for null, so stop can be called more than once without error.
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        try {
            if (engine != null) {
                engine.getItemStatus(0);
                engine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts a video move while charging, under id 17, after clearing the video-move result (18)
     * and id 10. battery is the format argument of the text. The tap opens StartActivity with the
     * videomove_page shortcut and from value 5.
     */
    public static void showChargeNotification(int battery) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(18);
        notificationManager.cancel(10);

        builder.setContentTitle(KBackupApplication.mContext.getResources().getString(
                R.string.charge_power_notification_title_txt));
        builder.setContentText(String.format(
                KBackupApplication.mContext.getString(R.string.charge_power_notification_content_txt), battery));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_logo_redpoint);
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("shortcut", ActivityUtils.JumpActivitys.videomove_page.getKey());
        VideoMoveActivity.setFromExtra(intent, 5);
        // Shares the StartActivity PendingIntent described in showTaskNotification, so these
        // extras also reach any other such notification still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification n = builder.build();
        notificationManager.notify(17, n);

    }

    public static void cancelVideoMoveNotification() {
        cancelNotification(17);
    }

    /**
     * Posts the video backup outcome under id 18, after clearing 17 and 10. The title shows the
     * size when anything succeeded and a failure title otherwise. The text is all-success, partial
     * or failure: 3 succeeded with 0 failed gives the total text with 3, 3 with 1 gives the
     * partial text with (3, 1), and 0 succeeded gives the failure text with failCount.
     */
    public static void showVideoBackupResult(long backupSize, int sucessCount, int failCount) {
        BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
        // Returns before anything is built or cancelled when either screen flag in settings is
        // set.
        if (settings.isAsyncDetailActivity() || settings.isVideoResultPage()) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(KBackupApplication.mContext);
        NotificationManager notificationManager = (NotificationManager) KBackupApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(17);
        notificationManager.cancel(10);

        String title = null;
        String contentText = null;
        if (sucessCount > 0) {
            title = String.format(
                    KBackupApplication.mContext.getString(R.string.video_backup_end_notification_success_title_txt),
                    SizeFormatter.formatSize(backupSize));
        } else {
            title = KBackupApplication.mContext
                    .getString(R.string.video_backup_end_notification_fail_title_txt);
        }

        if (sucessCount > 0 && failCount <= 0) {
            contentText = String
                    .format(KBackupApplication.mContext
                            .getString(R.string.video_backup_end_notification_total_success_content_txt),
                            sucessCount);
        } else if (sucessCount > 0 && failCount > 0) {
            contentText = String
                    .format(KBackupApplication.mContext
                            .getString(R.string.video_backup_end_notification_part_success_content_txt),
                            sucessCount, failCount);
        } else {
            contentText = String.format(
                    KBackupApplication.mContext.getString(R.string.video_backup_end_notification_fail_content_txt),
                    failCount);
        }
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_logo_redpoint);
        Intent intent = new Intent(KBackupApplication.mContext, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("shortcut", ActivityUtils.JumpActivitys.videomove_page.getKey());
        // from value 4 marks this tap as coming from the result notification, while the charge
        // prompt uses 5.
        VideoMoveActivity.setFromExtra(intent, 4);
        PendingIntent contentIntent = PendingIntent.getActivity(KBackupApplication.mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification n = builder.build();
        notificationManager.notify(18, n);

    }

}
