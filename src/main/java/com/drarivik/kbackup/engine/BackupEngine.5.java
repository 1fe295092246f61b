package com.drarivik.kbackup.engine;
import android.content.Context;
import android.os.RemoteException;

import com.drarivik.common.utils.EventFenceRouter;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BackupCategoryReport;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.PackageUploadInfoc;
import com.drarivik.kbackup.BmKInfoc.PictureBackupStats;
import com.drarivik.kbackup.BmKInfoc.PictureErrorReport;
import com.drarivik.kbackup.BmKInfoc.ReportSwitch;
import com.drarivik.kbackup.BmKInfoc.SessionReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DeviceInfoStore;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.BackupSettings;
import com.drarivik.kbackup.config.ConfigManager;
import com.drarivik.kbackup.define.CategorySwitch;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.receiver.BatteryListener;
import com.drarivik.kbackup.receiver.NetworkListener;
import com.drarivik.kbackup.task.TaskScheduler;
import com.drarivik.kbackup.utils.DomainIpHelper;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 云备份引擎服务
 */
public final class BackupEngine extends BackupEngineStub implements ResultListener, BatteryListener, NetworkListener {

    /**
     * Set to the current cause while a run is active and back to 0 when it ends. Being static, it
     * is shared by all instances.
     */
    private static int currentBackupType = 0;
    Context context = KBackupApplication.mContext;
    IEngineService remoteCallback = null;
    SmsBackupTask contactBackup = null;
    ContactsSyncManager dataManager = null;
    CallLogSync callLogBackup = null;
    BookmarkManager audioScanner = null;
    AlarmManager2 appBackup = null;
    BackupPicture appBackup2 = null;
    MusicBackupManager appRestorer = null;
    /** 云传输和控制入口*/
    CloudTransferEngine cloudEngine = null;
    private Lock taskLock = new ReentrantLock();
    private Lock lock = new ReentrantLock();
    private TaskScheduler taskScheduler = null;
    BackupEngineEventDispatcher taskQueue = null;
    AlarmBackup calendarBackup = null;
    DictionarySyncManager bookmarkBackup = null;
    DeviceInfoStore deviceInfoStore = null;
    long startTime = 0L;
    BackupSource backupSource = null;
    private BackupBatchReporter batchReporter = null;
    private ConfigManager configManager = ConfigManager.getInstance();
    /**
     * In runBackup a pause always sets this flag too; pauseRequested then tells pause apart from
     * stop.
     */
    private boolean cancelRequested = false;
    private boolean pauseRequested = false;
    private boolean photoEnabled = false;
    private boolean audioEnabled = false;
    private boolean contactEnabled = false;
    private boolean contactsEnabled = false;
    private boolean callLogEnabled = false;
    private boolean calendarEnabled = false;
    private boolean dbEnabled = false;
    private boolean bookmarkEnabled = false;
    private boolean appEnabled = false;
    private boolean hasCategoryData = false;
    private boolean isSyncPending = false;
    private boolean isUploadPending = false;
    private boolean backgroundFlag = false;
    private boolean appEnabled2 = false;
    private boolean contactsFlag = false;
    private boolean calendarFlag = false;
    private boolean calendarEnabled2 = false;
    private boolean bookmarkEnabled2 = false;
    private boolean cloudFlagB = false;
    int backupState = 0;
    int backupProgress = 0;
    int restoreProgress = 0;
    private int retryCount = 0;
    private IUserManager userManager = null;
    private boolean notified = false;
    private long lastReportTime = 0L;
    private SessionReport sessionReporter = SessionReport.getInstance();
    private ThreadPoolExecutor executor = null;
    private List<Future<?>> cleanupFutures = null;
    private boolean backupRunning = false;
    boolean isBackingUp = false;
    boolean busy = false;
    boolean finished2 = false;
    int currentMode = 0;
    private int pendingEventCount = 0;
    private boolean encryptedMode = false;
    boolean batteryLow = false;
    /**
     * Error code strings mapped to picture counts. The key "0" is left out of the error log.
     * runBackup reads this map and clears it at the end of every session.
     */
    Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<>();

    /**
     * Runs one backup session on the calling thread and returns a bit-flag result code. When
     * isRunnable() is true it returns 1024 before taking the lock or touching any state. Otherwise
     * every outcome, including the early 32, 64, 0 and 512 results, falls through to the shared
     * cleanup and unlock at the end, so no return may be added between the lock and that cleanup.
     */
    private int runBackup(int cause, int controlType, boolean allowCellularWarning) {
            if (this.isRunnable()) {
                return 1024;
            }
            int resultCode;
            DomainIpHelper.clearDomainIpCache(this.context);
            BackupEndStats mStats = BackupEndStats.getInstance();
            if (BackupSettings.getInstance(this.context).isFirstTimeBackup()) {
                BackupSettings.getInstance(this.context).markFirstTimeBackupDone();
                mStats.markNotFirstTime();
                this.sessionReporter.markNotFirstTime();
            }

            // isOneKeyBackup covers controlType 1 and 2, while isOnekeyBackup is true only for 1.
            // The narrower flag is the selector passed to getTaskSizes/getTaskNames and becomes
            // the 1/0 argument of sendProgress.
            final boolean isOneKeyBackup = (controlType == 1 || controlType == 2);
            final boolean isOnekeyBackup = (controlType == 1);
            final boolean isFullBackup = (controlType == 3 || controlType == 4);
            // Held for the whole session and released only near the end of the method. Every
            // branch below must reach that unlock.
            this.lock.lock();
            // The event is removed at the end only if addEvent returned 240. Any other status
            // leaves it in place.
            final int eventStatus = EventFenceRouter.addEvent(KBackupApplication.mContext,
                    "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            // Runs before any category flag is set. The branches below only ever set those flags
            // to true.
            this.resetState();

            currentBackupType = cause;
            this.isBackingUp = true;
            this.busy = true;
            this.finished2 = false;
            this.currentMode = cause;

            this.taskQueue.setSilent(false);

            // The same cloud size becomes the batch limit and is reported to both reports.
            final int mobileSize = this.configManager.getCloudSize();
            this.batchReporter.setBatchLimit(mobileSize);
            this.batchReporter.reset();
            this.sessionReporter.setCloudSize(mobileSize);
            mStats.setCloudSize(mobileSize);
            // Encrypted mode reports isPackage 0, and the batch report is finished only in this
            // mode.
            this.encryptedMode = this.configManager.isEncryptedMode();
            if (this.encryptedMode) {
                this.sessionReporter.setIsPackage((byte) 0);
            } else {
                this.sessionReporter.setIsPackage((byte) 1);
            }

            // One timestamp serves as the backup key for all four reports and as the start of the
            // duration at the end, which keeps their records matched.
            final long currentTimeMillis = System.currentTimeMillis();
            // Types 2, 3 and 4 are the ones treated as mobile networks in the 3 MB check.
            final byte usedMobilePolicy = NetworkUtils.getNetworkType(this.context);
            this.sessionReporter.setBackupKey("" + currentTimeMillis);
            PackageUploadInfoc.getInstance().setBackupKey("" + currentTimeMillis);
            BackupCategoryReport.getDefaultInstance().setBackupKey("" + currentTimeMillis);
            mStats.setBackupKey("" + currentTimeMillis);
            PictureErrorReport.getInstance().markError();

            // 统计各分类待备份的总大小和总个数
            long totalSize = 0, totalFiles = 0;
            // Full backup. The sizes are also pushed into each manager so it backs up the same
            // selection. Types 14 and 15 only add to the totals.
            if (isFullBackup) {
                totalFiles = 0;
                totalSize = 0;

                final long[] _tempSize = backupSource.getTaskSizesByType(1);
                if (_tempSize != null && _tempSize[0] > 0) {
                    this.photoEnabled = true;
                    dataManager.setLimits(_tempSize);
                    totalSize += _tempSize[1];
                    totalFiles += _tempSize[0];
                }
                long[] _tempSize2 = backupSource.getTaskSizesByType(2);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.contactEnabled = true;
                    contactBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(3);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.contactsEnabled = true;
                    callLogBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(12);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.audioEnabled = true;
                    appBackup2.setSelectedIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(10);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.callLogEnabled = true;
                    audioScanner.setBookmarkIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(4);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.calendarEnabled = true;
                    appBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(9);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.dbEnabled = true;
                    calendarBackup.setAlarmIds(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(7);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.bookmarkEnabled = true;
                    bookmarkBackup.setSizes(_tempSize2);
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(14);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.appEnabled = true;
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
                _tempSize2 = backupSource.getTaskSizesByType(15);
                if (_tempSize2 != null && _tempSize2[0] > 0) {
                    this.hasCategoryData = true;
                    totalSize += _tempSize2[1];
                    totalFiles += _tempSize2[0];
                }
            } else if (isOneKeyBackup) {
                totalFiles = 0;
                totalSize = 0;

                long[] datas = this.backupSource.getTaskSizes(isOnekeyBackup, 1);
                if (datas != null && datas[0] > 0) {
                    this.photoEnabled = true;

                    this.dataManager.setLimits(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 2);
                if (datas != null && datas[0] > 0) {
                    this.contactEnabled = true;

                    this.contactBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 3);
                if (datas != null && datas[0] > 0) {
                    this.contactsEnabled = true;

                    this.callLogBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 12);
                if (datas != null && datas[0] > 0) {
                    this.audioEnabled = true;

                    this.appBackup2.setSelectedIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 10);
                if (datas != null && datas[0] > 0) {
                    this.callLogEnabled = true;

                    this.audioScanner.setBookmarkIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 4);
                if (datas != null && datas[0] > 0) {
                    this.calendarEnabled = true;

                    this.appBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 9);
                if (datas != null && datas[0] > 0) {
                    this.dbEnabled = true;

                    this.calendarBackup.setAlarmIds(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 7);
                if (datas != null && datas[0] > 0) {
                    this.bookmarkEnabled = true;

                    this.bookmarkBackup.setSizes(datas);
                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 14);
                if (datas != null && datas[0] > 0) {
                    this.appEnabled = true;

                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
                datas = this.backupSource.getTaskSizes(isOnekeyBackup, 15);
                if (datas != null && datas[0] > 0) {
                    this.hasCategoryData = true;

                    totalSize = totalSize + datas[1];
                    totalFiles = totalFiles + datas[0];
                }
            } else if (cause == 2) {
                totalFiles = 0;
                totalSize = 0;

                if (isSyncPending && CategorySwitch.isEnabled(1)) {
                    final long[] datas = this.dataManager.getBackupLimits();
                    if (datas != null && datas[0] > 0) {
                        this.photoEnabled = true;

                        totalSize = totalSize + datas[1];
                        totalFiles = totalFiles + datas[0];
                    }
                }
                if (isUploadPending && CategorySwitch.isEnabled(2)) {
                    final long[] tempSize = this.contactBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactEnabled = true;

                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (backgroundFlag && CategorySwitch.isEnabled(3)) {
                    final long[] tempSize = this.callLogBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactsEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (appEnabled2 && CategorySwitch.isEnabled(12)) {
                    final long[] tempSize = this.appBackup2.getLocalUsage();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.audioEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (contactsFlag && this.audioScanner.hasBookmarks() && CategorySwitch.isEnabled(10)) {
                    final long[] tempSize = this.audioScanner.getBackupStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.callLogEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (calendarFlag && CategorySwitch.isEnabled(4)) {
                    final long[] tempSize = this.appBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.calendarEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (calendarEnabled2 && CategorySwitch.isEnabled(9)) {
                    final long[] tempSize = this.calendarBackup.getLocalStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.dbEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (bookmarkEnabled2 && CategorySwitch.isEnabled(7)) {
                    final long[] tempSize = this.bookmarkBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.bookmarkEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                // Type 14 reports its count and size separately. The size is added only when the
                // count is above 0.
                if (cloudFlagB && CategorySwitch.isEnabled(14)) {
                    final long mSize = this.appRestorer.getCloudSize();
                    final long mCount = this.appRestorer.getCloudCount();
                    if (mCount > 0) {
                        this.appEnabled = true;
                        totalSize += mSize;
                        totalFiles += mCount;
                    }
                }
            } else {
                totalFiles = 0;
                totalSize = 0;

                if (CategorySwitch.isEnabled(1)) {
                    final long[] datas = this.dataManager.getBackupLimits();
                    if (datas != null && datas[0] > 0) {
                        this.photoEnabled = true;

                        totalSize = totalSize + datas[1];
                        totalFiles = totalFiles + datas[0];
                    }
                }
                if (CategorySwitch.isEnabled(2)) {
                    final long[] tempSize = this.contactBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactEnabled = true;

                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(3)) {
                    final long[] tempSize = this.callLogBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.contactsEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(12)) {
                    final long[] tempSize = this.appBackup2.getLocalUsage();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.audioEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(10)) {
                    final long[] tempSize = this.audioScanner.getBackupStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.callLogEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(4)) {
                    final long[] tempSize = this.appBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.calendarEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(9)) {
                    final long[] tempSize = this.calendarBackup.getLocalStats();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.dbEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(7)) {
                    final long[] tempSize = this.bookmarkBackup.getBackupSizes();
                    if (tempSize != null && tempSize[0] > 0) {
                        this.bookmarkEnabled = true;
                        totalSize = totalSize + tempSize[1];
                        totalFiles = totalFiles + tempSize[0];
                    }
                }
                if (CategorySwitch.isEnabled(14)) {
                    final long mSize = this.appRestorer.getCloudSize();
                    final long mCount = this.appRestorer.getCloudCount();
                    if (mCount > 0) {
                        this.appEnabled = true;
                        totalSize += mSize;
                        totalFiles += mCount;
                    }
                }
            }

            // Counts above Integer.MAX_VALUE wrap in this cast.
            final int totalFilesInt = (int) totalFiles;
            // Checks run in this order: nothing to back up for cause 2, then available space, then
            // the cellular limit. For other causes a total of 0 still goes on to the space check
            // and may start a run.
            if (totalSize == 0 && cause == 2) {
                resultCode = 32;
            } else if (totalSize > this.cloudEngine.accountPrefs.getAvailableSpace()) {
                if (cause == 2) {
                    BackupNotifier.showTaskResult(64, 22, totalFilesInt, 0);
                    resultCode = 64;
                } else {
                    resultCode = 0;
                }
            } else if (allowCellularWarning && totalSize > 3145728
                    && (2 == usedMobilePolicy || 3 == usedMobilePolicy || 4 == usedMobilePolicy)) {
                // 移动网络下待备份数据超过3MB时暂停备份
                this.cancelRequested = true;
                pauseRequested = true;
                if (this.remoteCallback != null) {
                    try {
                        // A failed callback is only logged; the pause result is still returned.
                        this.remoteCallback.setPairLongA(1, 0, totalSize);
                    } catch (final RemoteException e) {
                        e.printStackTrace();
                    }
                }
                resultCode = 512;
            } else {
                // Cause 2 starts the foreground notification, which is stopped after unlock only
                // when auto-backup notify is off. Setting pendingEventCount to 3 keeps the trigger
                // at 3 in the statistics below.
                if (cause == 2) {
                    BackupNotifier.startForegroundNotification();
                    this.taskQueue.setSessionId(22);
                    if (!this.batteryLow && BackupSettings.getInstance(KBackupApplication.mContext).isAutoBackupNotify()) {
                        this.taskQueue.setNotificationHelper(new BackupNotifier());
                    }
                    this.pendingEventCount = 3;
                }

                // If cause 2 also applies, session 20 set here wins over 22.
                if (isOnekeyBackup && !this.hasCategoryData) {
                    this.taskQueue.setSessionId(20);
                    if (!this.batteryLow) {
                        this.taskQueue.setNotificationHelper(new BackupNotifier());
                    }
                }

                KLog.info(KLog.KLogFeature.backup, "================备份开始, cause:" + cause + "controlType:" + controlType + "================");

                // backupRunning is set only when category 15 has data. It is passed to
                // onBackupBegin and cleared after onBackupEnd.
                if (this.hasCategoryData) {
                    this.backupRunning = true;
                    // The video counters are touched only when deviceInfoStore reports no restores
                    // for type 15.
                    if (this.deviceInfoStore.getRestoreCount(15) == 0) {
                        this.setVideoCount(totalFilesInt);
                        this.clearVideoCount();
                        this.clearVideoSize();
                        this.setVideoSize(totalSize);
                    }
                }
                this.taskQueue.onBackupBegin(isFullBackup, totalSize, totalFilesInt, this.backupRunning);

                // 向UI层发送进度
                this.sendProgress(this.getRestoreMode(isOneKeyBackup, isFullBackup), isOnekeyBackup ? 1 : 0, 0);

                this.waitForTask(false);

                // Reports are enabled from here until waitForResult returns.
                ReportSwitch.getInstance().enable();
                this.backupSource.startAll();
                // Counting phase. Each enabled category counts its items, and each disabled one
                // reports fail code 3. The report setter names do not follow the flag names; the
                // pairing below is what the session report receives.
                if (this.photoEnabled) {
                    this.dataManager.getBackupCount();
                } else {
                    this.sessionReporter.setBackupFailContacts((byte) 3);
                }
                if (this.contactEnabled) {
                    this.contactBackup.reportBackupCount();
                } else {
                    this.sessionReporter.setBackupFailSms((byte) 3);
                }

                if (this.contactsEnabled) {
                    this.callLogBackup.countBackupItems();
                } else {
                    this.sessionReporter.setBackupFailCallLog((byte) 3);
                }
                if (this.dbEnabled) {
                    this.calendarBackup.countLocalAlarms();
                } else {
                    this.sessionReporter.setBackupFailAlarms((byte) 3);
                }
                if (this.callLogEnabled) {
                    this.audioScanner.countPendingBackup();
                } else {
                    this.sessionReporter.setBackupFailBookmark((byte) 3);
                }
                if (this.bookmarkEnabled) {
                    this.bookmarkBackup.syncLocal();
                } else {
                    this.sessionReporter.setBackupFailDictionary((byte) 3);
                }
                if (this.calendarEnabled) {
                    this.appBackup.startBackup();
                } else {
                    this.sessionReporter.setBackupFailCalendar((byte) 3);
                }
                // Categories 12 and 14 run on the executor, and their futures go into
                // cleanupFutures. The task names stay null unless this is a one-key or full
                // backup.
                if (this.audioEnabled) {
                    String[] _tempTask = null;
                    if (isOneKeyBackup) {
                        _tempTask = this.backupSource.getTaskNames(isOnekeyBackup, 12);
                    } else if (isFullBackup) {
                        _tempTask = this.backupSource.getTaskNamesByType(12);
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String[] tasks = _tempTask;
                    final Future<?> uploadFuture = this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            BackupEngine.this.appBackup2.backup(tasks);
                        }
                    });
                    this.cleanupFutures.add(uploadFuture);
                } else {
                    this.sessionReporter.setBackupFailPicture((byte) 3);
                }

                if (this.appEnabled) {
                    String[] _tempTask = null;
                    if (isOneKeyBackup) {
                        _tempTask = this.backupSource.getTaskNames(isOnekeyBackup, 14);
                    } else if (isFullBackup) {
                        _tempTask = this.backupSource.getTaskNamesByType(14);
                    }
                    final String[] tasks = _tempTask;
                    final Future<?> uploadFuture = this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            BackupEngine.this.appRestorer.backup(tasks);
                        }
                    });
                    this.cleanupFutures.add(uploadFuture);
                } else {
                    this.sessionReporter.setBackupFailMusic((byte) 3);
                }
                // Category 15 goes through submitRetryTask rather than the loops below.
                if (this.hasCategoryData) {
                    this.submitRetryTask(isOneKeyBackup, isOnekeyBackup, isFullBackup);
                }
                this.backupSource.stopAll();

                // The remaining categories run one after another on this thread in the order 1, 2,
                // 3, 9, 10, 7, 4. taskNames is shared between them: one-key and full runs reassign
                // it for every category, and the other modes leave it null throughout.
                String[] taskNames = null;
                if (this.photoEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 1);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(1);
                    }
                    this.dataManager.backup(taskNames);
                }
                if (this.contactEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 2);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(2);
                    }
                    this.contactBackup.backup(taskNames);
                }
                if (this.contactsEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 3);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(3);
                    }
                    this.callLogBackup.backup(taskNames);
                }
                if (this.dbEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 9);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(9);
                    }
                    this.calendarBackup.backup(taskNames);
                }
                if (this.callLogEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 10);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(10);
                    }
                    this.audioScanner.backup(taskNames);
                }
                if (this.bookmarkEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 7);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(7);
                    }
                    this.bookmarkBackup.backup(taskNames);
                }
                if (this.calendarEnabled) {
                    if (isOneKeyBackup) {
                        taskNames = this.backupSource.getTaskNames(isOnekeyBackup, 4);
                    } else if (isFullBackup) {
                        taskNames = this.backupSource.getTaskNamesByType(4);
                    }
                    this.appBackup.backup(taskNames);
                }
                // Waits here before the one-key or full finishing step and before collecting the
                // result.
                this.awaitCategoryTasks();
                if (isOneKeyBackup) {
                    this.finishOneKeyBackup(isOnekeyBackup);
                } else if (isFullBackup) {
                    this.finishFullBackup();
                }
                // This replaces any earlier result code.
                resultCode = this.waitForResult(cause);
                ReportSwitch.getInstance().disable();
                if (this.encryptedMode) {
                    try {
                        // Exceptions are swallowed so a reporting failure cannot change
                        // resultCode.
                        this.batchReporter.finish(this.cancelRequested);
                    } catch (Exception e) {
                        // 上报失败不影响备份结果
                    }
                }
                this.cloudEngine.flush();
                // 云空间剩余不足512MB时附加标志
                if ((resultCode & 0x40) != 64 && this.cloudEngine.accountPrefs.getAvailableSpace() < 536870912L) {
                    resultCode |= 0x80;
                }
                // A pause adds 0x200 and a stop adds 1, so a cancelled run never ends with 0. The
                // session state is saved here unless bit 2 is set.
                if (this.cancelRequested) {
                    this.sessionReporter.setStopType((byte) 2);
                    if (this.pauseRequested) {
                        resultCode |= 0x200;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
                    } else {
                        resultCode |= 1;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
                    }
                    if ((resultCode & 2) != 2) {
                        this.saveBackupState();
                    }
                }
                // Cleared before the end notifications. The same flag is cleared again below for
                // the early-result branches.
                this.isBackingUp = false;
                if (this.hasCategoryData) {
                    // The category summary is skipped after a pause and when both counts are 0.
                    // The category notification is cancelled either way.
                    if (!this.pauseRequested) {
                        CategoryInfo info = new CategoryInfo();
                        this.taskQueue.fillCategoryInfo(info);
                        if (info.getSuccessCount() > 0L || info.getFailCount() > 0L) {
                            BackupNotifier.showCategoryResult(info.getCategory(), (int) info.getSuccessCount(), (int) info.getFailCount());
                        }
                    }
                    BackupNotifier.cancelCategoryNotification();
                }
                this.taskQueue.onBackupEnd(resultCode, this.hasCategoryData);
                if (this.hasCategoryData) {
                    this.backupRunning = false;
                }
                // Only an uncancelled run can reach 0 here, so this never saves a second time
                // after the save in the cancel branch.
                if (resultCode == 0) {
                    this.saveBackupState();
                }
                this.sendProgress(this.getFinishMode(isOneKeyBackup, isFullBackup), isOnekeyBackup ? 1 : 0, 0);
                // Logs the error table only when it holds some key other than "0". For example,
                // {"0":5} is skipped, while {"0":5,"13":2} logs code 13 with 2 pictures. The table
                // is cleared on every run either way.
                if (this.errorCodeCounts.size() > 1 || this.errorCodeCounts.size() == 1 && !this.errorCodeCounts.containsKey("0")) {
                    PictureBackupStats.getInstance().setTaskInfo(this.backupSource.getTaskInfo());
                    PictureBackupStats.getInstance().setErrorCodes(this.errorCodeCounts);
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计开始===");
                    for (String code : this.errorCodeCounts.keySet()) {
                        if (!code.equals("0")) {
                            KLog.info(KLog.KLogFeature.backup,
                                    "图片错误信息 错误码:" + code + " 图片张数:" + String.valueOf(this.errorCodeCounts.get(code)));
                        }
                    }
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计结束===");
                }
                this.errorCodeCounts.clear();
                // Result 1 means success and 3 failure. A cancel overrides it with 4 for pause or
                // 2 for stop.
                if (resultCode == 0) {
                    mStats.setResult((byte) 1);
                    this.sessionReporter.setResult(1);
                } else {
                    mStats.setResult((byte) 3);
                    this.sessionReporter.setResult(3);
                }
                if (this.cancelRequested) {
                    if (this.pauseRequested) {
                        mStats.setResult((byte) 4);
                        this.sessionReporter.setResult(4);
                    } else {
                        mStats.setResult((byte) 2);
                        this.sessionReporter.setResult(2);
                    }
                }
                if (cause == 2) {
                    mStats.setTrigger((byte) 3);
                }
                // For cause 2, pendingEventCount is 3, so neither override applies.
                if (this.pendingEventCount == 1) {
                    mStats.setTrigger((byte) 1);
                } else if (this.pendingEventCount == 2) {
                    mStats.setTrigger((byte) 2);
                }
                // An unknown controlType leaves the backup type unset.
                switch (controlType) {
                    case 0:
                        mStats.setBackupType(cause == 2 ? (byte) 2 : (byte) 1);
                        break;
                    case 1:
                        mStats.setBackupType((byte) 4);
                        break;
                    case 2:
                        mStats.setBackupType((byte) 5);
                        break;
                    case 3:
                        mStats.setBackupType((byte) 6);
                        break;
                    case 4:
                        mStats.setBackupType((byte) 3);
                        break;
                    default:
                        break;
                }
                mStats.setDuration(System.currentTimeMillis() - currentTimeMillis);
                mStats.report();
                this.sessionReporter.setTaskInfo(this.backupSource.getTaskInfo());
                this.sessionReporter.report();
                KLog.info(KLog.KLogFeature.backup, "================备份完成, 返回值:" + resultCode + "================");
            }
            // Runs on every path that took the lock, including the early results.
            this.isBackingUp = false;
            currentBackupType = 0;
            // Cleared for cause 2 even when the one-key branch installed the helper.
            if (cause == 2) {
                this.taskQueue.setNotificationHelper((BackupNotifier) null);
            }
            if (eventStatus == 240) {
                EventFenceRouter.removeEvent(KBackupApplication.mContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            }
            this.lock.unlock();
            // Stopped only after the lock is released, and only when auto-backup notify is off.
            if (cause == 2 && !BackupSettings.getInstance(this.context).isAutoBackupNotify()) {
                BackupNotifier.stopForegroundNotification();
            }
            return resultCode;
    }
}
