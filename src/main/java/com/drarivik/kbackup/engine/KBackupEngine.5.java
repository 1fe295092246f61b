package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.ProcessFlags;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupEventReporter;
import com.drarivik.kbackup.BmKInfoc.BackupFeedbackSender;
import com.drarivik.kbackup.BmKInfoc.BackupIdReporter;
import com.drarivik.kbackup.BmKInfoc.BackupStatsLogger;
import com.drarivik.kbackup.BmKInfoc.BackupTimingLogger;
import com.drarivik.kbackup.BmKInfoc.ErrorInfocReporter;
import com.drarivik.kbackup.BmKInfoc.PictureErrorStatsReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.aidl.IEngineCallback;
import com.drarivik.kbackup.manager.AlarmClockManager;
import com.drarivik.kbackup.manager.BackupProgressTracker;
import com.drarivik.kbackup.manager.BrowserManager;
import com.drarivik.kbackup.manager.CalendarManager;
import com.drarivik.kbackup.manager.CallLogManager;
import com.drarivik.kbackup.manager.ContactsManager;
import com.drarivik.kbackup.manager.DictionaryManager;
import com.drarivik.kbackup.manager.FileManager;
import com.drarivik.kbackup.manager.SmsManager;
import com.drarivik.kbackup.manager.VideoManager;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.notification.BackupNotification;
import com.drarivik.kbackup.notification.helper.PendingVideoNotifier;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.settings.AppSettings;
import com.drarivik.kbackup.settings.BackupSettingsStore;
import com.drarivik.kbackup.utils.BackupStorageUtils;
import com.drarivik.kbackup.utils.ExecutorFactory;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KBackupEngine extends IBackupEngine.Stub implements BackupEngineListener, ChargingStateListener, BootCompleteListener {

    /**
     * Static, so it is shared by all engine instances. It holds backupType while a run holds the
     * lock and goes back to 0 after it.
     */
    private static int backupStage = 0;
	Context appContext = KBackupApplication.appContext;
    private Handler handler = KBackupApplication.getInstance().getHandler();

    IEngineCallback engineCallback = null;
    SmsManager fileScanner = null;
    ContactsManager contactStore = null;
    CallLogManager calendarStore = null;
    BrowserManager bookmarkStore = null;
    CalendarManager appDataStore = null;
    FileManager appScanner = null;
    CloudTransferEngine cloudEngine = null;
    private Lock lock = new ReentrantLock();
    BackupNotificationController backupTask = null;
    AlarmClockManager docScanner = null;
    DictionaryManager audioScanner = null;
    VideoManager appHandler = null;
    BackupTaskQueue taskQueue = null;
    private BackupProgressTracker progressTracker = null;
    private BackupSettingsStore config = BackupSettingsStore.getInstance();

    private boolean cancelled = false;
    private boolean paused = false;
    private boolean callLogSyncing = false;
    private boolean calendarSyncing = false;
    private boolean hasContacts = false;
    private boolean hasSms = false;
    private boolean hasCalendar = false;
    private boolean hasBookmarks = false;
    private boolean documentSyncing = false;
    private boolean hasDocuments = false;
    private boolean hasPendingCategory = false;
    private boolean chargingOnlyFlag = false;
    private boolean hasApps = false;
    private BackupStatsLogger eventStats = BackupStatsLogger.getInstance();
    private List<Future<?>> backupFutures = null;
    private ThreadPoolExecutor backupExecutor = null;
    private List<Future<?>> uploadFutures = null;
    private android.support.v4.util.LongSparseArray<Future<?>> uploadFutureArray = null;
    private ThreadPoolExecutor documentExecutor = null;
    private List<Future<?>> pendingFutures2 = null;
    private ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) ExecutorFactory.createThreadPool(3);
    private boolean appStatusActive = false;
    boolean backupRunning = false;
    boolean backupActive3 = false;
    boolean aborted = false;
    int batteryLevel = 0;
    private int networkType = 0;
    private boolean userLoggedIn = false;
    boolean notificationShown = false;
    private boolean pendingRetry = false;

    /**
     * 备份图片时错误码的统计
     * */
    Map<String, Integer> errorCodeCounts = new ConcurrentHashMap<String, Integer>();

    // Sums the queued totals of each category and marks the categories that have work.
    private long[] sumAndMarkCounts() {

        // A category counts only when totals[0] (summed as bytes) is positive; totals[1] is summed
        // as items. Items go to stats[0] and bytes to stats[1]. For example, totals of {2048, 3}
        // and {1024, 2} give {5, 3072}. Each flag set here decides later whether that category
        // starts. Categories 14 and 15 only set a flag and add to the sums.
        long[] stats = new long[2];

        long totalFiles = 0L;
        long totalBytes = 0L;
        long[] totals = taskQueue.queryTaskSizes(true, 1);
        if (totals != null && totals[0] > 0L) {
            callLogSyncing = true;
            contactStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 2);
        if (totals != null && totals[0] > 0L) {
            hasContacts = true;
            fileScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 3);
        if (totals != null && totals[0] > 0L) {
            hasSms = true;
            calendarStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 12);
        if (totals != null && totals[0] > 0L) {
            calendarSyncing = true;
            appScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 10);
        if (totals != null && totals[0] > 0L) {
            hasCalendar = true;
            bookmarkStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 4);
        if (totals != null && totals[0] > 0L) {
            hasBookmarks = true;
            appDataStore.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 9);
        if (totals != null && totals[0] > 0L) {
            documentSyncing = true;
            docScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 7);
        if (totals != null && totals[0] > 0L) {
            hasDocuments = true;
            audioScanner.applyTotals(totals);
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 14);
        if (totals != null && totals[0] > 0L) {
            chargingOnlyFlag = true;
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        totals = taskQueue.queryTaskSizes(true, 15);
        if (totals != null && totals[0] > 0L) {
            hasApps = true;
            totalFiles += totals[1];
            totalBytes += totals[0];
        }

        stats[0] = totalFiles;
        stats[1] = totalBytes;
        return stats;
    }

    // Sums the queued totals of each category without marking any of them.
    private long[] sumCounts() {
        // Same sums and order as sumAndMarkCounts, but every flag stays as it is. Category 15
        // totals also go to appHandler.
        long totalActual = 0L;
        long numberOfFiles = 0L;
        long[] summary = new long[2];
        long[] totals = taskQueue.queryTaskSizes(true, 1);
        if (totals != null && totals[0] > 0L) {
            contactStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 2);
        if (totals != null && totals[0] > 0L) {
            fileScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 3);
        if (totals != null && totals[0] > 0L) {
            calendarStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 12);
        if (totals != null && totals[0] > 0L) {
            appScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 10);
        if (totals != null && totals[0] > 0L) {
            bookmarkStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 4);
        if (totals != null && totals[0] > 0L) {
            appDataStore.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 9);
        if (totals != null && totals[0] > 0L) {
            docScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 7);
        if (totals != null && totals[0] > 0L) {
            audioScanner.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 14);
        if (totals != null && totals[0] > 0L) {
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }
        totals = taskQueue.queryTaskSizes(true, 15);
        if (totals != null && totals[0] > 0L) {
            appHandler.applyTotals(totals);
            numberOfFiles += totals[1];
            totalActual += totals[0];
        }

        summary[0] = numberOfFiles;
        summary[1] = totalActual;
        return summary;
    }

    /**
     * Starts every marked category; categories without work are reported with state 3.
     * */
    private void finishCategories(boolean callLog, boolean document, boolean calendar) {

        // Categories whose flag is unset get state 3, so each of them has a state even when
        // nothing starts.
        taskQueue.beginBatch();

        if (callLogSyncing) {
            contactStore.startBackup();
        } else {
            eventStats.setContactsState((byte) 3);
        }

        if (hasContacts) {
            fileScanner.startBackup();
        } else {
            eventStats.setSmsState((byte) 3);
        }

        if (hasSms) {
            calendarStore.startBackup();
        } else {
            eventStats.setCallLogState((byte) 3);
        }

        if (documentSyncing) {
            docScanner.reset();
        } else {
            eventStats.setAlarmClockState((byte) 3);
        }

        if (hasCalendar) {
            bookmarkStore.reset();
        } else {
            eventStats.setBrowserState((byte) 3);
        }
        if (hasDocuments) {
            audioScanner.reset();
        } else {
            eventStats.setDictionaryState((byte) 3);
        }

        if (hasBookmarks) {
            appDataStore.reset();
        } else {
            eventStats.setCalendarState((byte) 3);
        }
        if (calendarSyncing) {
            // callLog selects the form that takes document. Otherwise calendar selects the
            // two-argument form. With neither set, the task receives null paths.
            String[] pendingPaths = null;
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, document, 12);
            } else if (calendar) {
                pendingPaths = taskQueue.getTaskPaths(true, 12);
            }
            // Futures go to pendingFutures2, which waitForTasks blocks on in
            // applyCategoryRequests.
            Future localApkFuture = documentExecutor.submit(new KBackupEngine$33(this, pendingPaths));
            pendingFutures2.add(localApkFuture);
        } else {
            eventStats.setFileState((byte) 3);
        }

        if (chargingOnlyFlag) {
            String[] currentPaths = null;
            if (callLog) {
                currentPaths = taskQueue.getTaskPaths(true, document, 14);
            } else if (calendar) {
                currentPaths = taskQueue.getTaskPaths(true, 14);
            }
            Future videoFuture = documentExecutor
                    .submit(new KBackupEngine$35(this, currentPaths));
            pendingFutures2.add(videoFuture);
        } else {
            eventStats.setOtherFileState((byte) 3);
        }

        // No state 3 is recorded for category 15 when hasApps is false.
        if (hasApps) {
            submitAppTask(callLog, document, calendar);
        }

        taskQueue.endBatch();
    }

    private void runSessionTask(boolean callLog, boolean document, boolean calendar) {
        // Submits only the category 15 task, inside its own batch.
        taskQueue.beginBatch();
        submitAppTask(callLog, document, calendar);
        taskQueue.endBatch();
    }

    private void submitAppTask(boolean callLog, boolean document, boolean calendar) {
        String[] appPaths = null;
        if (callLog) {
            appPaths = taskQueue.getTaskPaths(true, document, 15);
        } else if (calendar) {
            appPaths = taskQueue.getTaskPaths(true, 15);
        }

        Future videoFuture = documentExecutor.submit(new KBackupEngine$36(this, appPaths));
        pendingFutures2.add(videoFuture);
    }

    /**
     * Hands the queued paths to each marked category, waits for the submitted tasks and recounts the totals.
     * */
    private void applyCategoryRequests(boolean callLog, boolean pending, boolean failed) {
        // pendingPaths is shared by all categories but reassigned in each one whenever callLog or
        // failed is set. With neither set, every category receives null.
        String[] pendingPaths = null;

        if (callLogSyncing) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 1);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 1);
            }
            contactStore.applyPaths(pendingPaths);
        }

        if (hasContacts) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 2);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 2);
            }
            fileScanner.applyPaths(pendingPaths);
        }

        if (hasSms) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 3);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 3);
            }
            calendarStore.applyPaths(pendingPaths);
        }

        if (documentSyncing) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 9);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 9);
            }
            docScanner.applyPaths(pendingPaths);
        }

        if (hasCalendar) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 10);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 10);
            }
            bookmarkStore.applyPaths(pendingPaths);
        }

        if (hasDocuments) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 7);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 7);
            }
            audioScanner.applyPaths(pendingPaths);
        }

        if (hasBookmarks) {
            if (callLog) {
                pendingPaths = taskQueue.getTaskPaths(true, pending, 4);
            } else if (failed) {
                pendingPaths = taskQueue.getTaskPaths(true, 4);
            }
            appDataStore.applyPaths(pendingPaths);
        }

        // Blocks until the tasks submitted by finishCategories end, so the recount below runs
        // after them.
        waitForTasks();

        // The recount follows the same precedence as the path choice, callLog before failed. With
        // neither set, no recount is done.
        if (callLog) {
            getLocalTotalsFor(pending);
        } else if (failed) {
            sumCounts();
        }
    }

    private void waitForTasks() {
        awaitFutures(pendingFutures2);
    }

    private void resetFlags() {
        // Every category flag returns to false, so a run only starts the categories marked for
        // that run.
        resumeAll();
        backupTask.reset();
        callLogSyncing = false;
        hasContacts = false;
        hasSms = false;
        hasBookmarks = false;
        documentSyncing = false;
        hasCalendar = false;
        calendarSyncing = false;
        hasDocuments = false;
        hasPendingCategory = false;
        chargingOnlyFlag = false;
        hasApps = false;
        pendingRetry = false;
    }

    public int startBackupRequest(boolean manualTrigger, boolean autoEnabled, boolean originallyPaused) {
        int requestCause = 0;
        // manualTrigger false gives request cause 2 and true gives 1. autoEnabled then picks
        // runBackup over startRestore, with originallyPaused passed on as the third argument.
        if (false == manualTrigger) {
            requestCause = 2;
        } else {
            long[] summary = taskQueue.queryTaskSizes(autoEnabled, manualTrigger, 15);
            if (null != summary && summary[0] > 0) {
                // The pending count is narrowed from long to int.
                PendingVideoNotifier.setPendingCount((int) summary[0]);
            }
            requestCause = 1;
        }
        if (autoEnabled) {
            return runBackup(1, requestCause, originallyPaused);
        }
        return startRestore(1, requestCause, originallyPaused);
    }

    public int retryErrorItems() {
        int result = 0;
        // Returns 0 without retrying when no error items are queued.
        if (taskQueue.hasErrorItems()) {
            KLog.debug(KLog.KLogFeature.alone, "retryErrorItems: start to retry.");
            result = taskQueue.retryFailedItems(false);
        }
        return result;
    }

    // 启动备份
    public int startAltBackup(boolean failedOnly, boolean pendingOnly, boolean autoEnabled) {
        // failedOnly picks controlType 3, otherwise 4. In runBackup both set only the third flag.
        int controlType = 3;
        if (false == failedOnly) {
            controlType = 4;
        }
        if (pendingOnly) {
            return runBackup(1, controlType, autoEnabled);
        }
        return startRestore(1, controlType, autoEnabled);
    }

    /**
     * Runs one backup pass and returns its result flags.
     */
    private int runBackup(int backupType, int controlType, boolean pendingOnly) {
        int returnCode;
        // A call while a run is active gets 1024 at once, and no state is reset or locked.
        if (!isBackupRunning()) {
            BackupStorageUtils.init(appContext);
            BackupFeedbackSender localFeedbackSender = BackupFeedbackSender.getInstance();
            if (AppSettings.getInstance(appContext).upgradeFeedbackEnabled()) {
                AppSettings.getInstance(appContext).markFeedbackUpgraded();
                localFeedbackSender.setFlag(true);
                eventStats.setFlag(true);
            }
            // controlType sets the three flags later passed on as (callLog, document, calendar). 1
            // gives (true, true, false), 2 gives (true, false, false), and 3 or 4 give (false,
            // false, true).
            boolean isAlternateNetwork = (1 == controlType || 2 == controlType);
            boolean isNonAltPreferred = controlType == 1;
            boolean isAltPreferred = (controlType == 3 || controlType == 4);

            // Held from before the flags are reset until after the process flag is cleared. The
            // only unlock sits after all the result branches.
            lock.lock();

            int doingFlag = ProcessFlags.getFlag(
                    KBackupApplication.appContext, "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");

            resetFlags();
            backupStage = backupType;
            backupRunning = true;
            backupActive3 = true;
            aborted = false;
            batteryLevel = backupType;
            backupTask.setRunning(false);

            int powerTypeCode = config.getScheduleType();
            progressTracker.setTotal(powerTypeCode);
            progressTracker.reset();
            eventStats.setBatteryLevel(powerTypeCode);
            localFeedbackSender.setBatteryLevel(powerTypeCode);
            userLoggedIn = config.isLoggedIn();
            if (userLoggedIn) {
                eventStats.setLoginState((byte) 0);
            } else {
                eventStats.setLoginState((byte) 1);
            }
            // The start time doubles as the id of this backup run
            long currentTimeSeconds = System.currentTimeMillis();
            byte networkKind = DeviceUtils.getNetworkType(appContext);
            eventStats.setBackupId("" + currentTimeSeconds);
            ErrorInfocReporter.getInstance().reportBackupId(currentTimeSeconds + "");
            BackupIdReporter.getInstance().setBackupId(currentTimeSeconds + "");
            localFeedbackSender.setBackupId("" + currentTimeSeconds);
            BackupEventReporter.getInstance().report((byte) 1);
            // Here stats[0] is taken as the byte total and stats[1] as the item count. The count
            // is narrowed to int.
            long[] stats = collectBackupTotals(backupType, isAlternateNetwork, isNonAltPreferred, isAltPreferred);
            long totalBytes = stats[0];
            int totalCount = (int) stats[1];
            // When nothing starts, the result is one of these. Type 2 with zero bytes queued gives
            // 32. More bytes than the cloud reports free gives 64 for type 2 and 0 for any other
            // type, and no category is started.
            if ((totalBytes == 0L) && (backupType == 2)) {
                returnCode = 32;
            } else if (totalBytes > this.cloudEngine.getAvailableSpace()) {
                if (backupType == 2) {
                    BackupNotification.showResultNotification(64, 22, totalCount, 0);
                    returnCode = 64;
                } else {
                    returnCode = 0;
                }

            } else if ((pendingOnly) && (totalBytes > 3145728L) &&
                    (2 == networkKind || 3 == networkKind || 4 == networkKind)) {
                // Reached when pendingOnly is set, the run exceeds 3 MiB (3145728 = 3 * 1024 *
                // 1024) and the network kind is 2, 3 or 4. The run ends here with code 512 before
                // any category starts. It is marked both cancelled and paused, and progress of 0
                // out of totalBytes goes to the callback.
                this.cancelled = true;
                this.paused = true;
                if (this.engineCallback != null) {
                    try {
                        this.engineCallback.onBytesProgress(1, 0, totalBytes);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                returnCode = 512;
            } else {
                if (backupType == 2) {
                    BackupNotification.showAutoBackupRunning();
                    backupTask.setStage(22);
                    if ((!notificationShown) && (AppSettings.getInstance(KBackupApplication.appContext).isNotifyEnabled())) {
                        backupTask.attachNotification(new BackupNotification());
                    }
                    networkType = 3;
                }
                if ((isNonAltPreferred) && (!hasApps)) {
                    backupTask.setStage(20);
                    if (!notificationShown) {
                        backupTask.attachNotification(new BackupNotification());
                    }
                }
                KLog.info(KLog.KLogFeature.backup, "================备份开始, cause:" + backupType + "controlType:" + controlType + "================");

                if (hasApps) {
                    appStatusActive = true;
                    // The category 15 counters are seeded with the whole run's count and bytes
                    // only while its item state is 0. A nonzero state keeps its counters.
                    if (appHandler.getItemState(15) == 0) {
                        setItemCount(15, totalCount);
                        setItemTotal(15, 0);
                        setItemBytes(15, 0L);
                        setItemSize(15, totalBytes);
                    }
                }
                backupTask.start(isAltPreferred, totalBytes, totalCount, appStatusActive);
                startBackupWith(computeBackupType(isAlternateNetwork, isAltPreferred), isNonAltPreferred ? 1 : 0, 0);
                setFlag(false);
                BackupTimingLogger.getInstance().start();

                // finishCategories submits the file tasks and applyCategoryRequests waits for
                // them, so this order must hold. Both read the category flags that resetFlags
                // cleared above.
                finishCategories(isAlternateNetwork, isNonAltPreferred, isAltPreferred);
                applyCategoryRequests(isAlternateNetwork, isNonAltPreferred, isAltPreferred);
                returnCode = computeResultCode(backupType);
                BackupTimingLogger.getInstance().stop();
                if (userLoggedIn) {
                    try {
                        this.progressTracker.setCancelled(this.cancelled);
                    } catch (Exception localException1) {
                    }
                }
                this.cloudEngine.flush();
                // 0x80 is added when less than 512 MiB (536870912 = 512 * 1024 * 1024) stays free
                // after the flush. It is never added together with the 0x40 space-exceeded flag.
                if (((returnCode & 0x40) != 64) && (this.cloudEngine.getAvailableSpace() < 536870912L)) {
                    returnCode |= 0x80;
                }
                // A pause adds 0x200 and a stop adds 1. The stop notice is skipped when bit 2 is
                // already set in the result.
                if (this.cancelled) {
                    eventStats.setPauseState((byte) 2);
                    if (this.paused) {
                        returnCode |= 0x200;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有暂停操作");
                    } else {
                        returnCode |= 1;
                        KLog.info(KLog.KLogFeature.backup, "本次备份有停止操作");
                    }
                    if ((returnCode & 2) != 2) {
                        notifyBackupStopped();
                    }
                }
                backupRunning = false;
                if (hasApps) {
                    // A paused run shows no video result. The charge notification is cancelled
                    // either way.
                    if (!this.paused) {
                        CategoryInfo videoInfo = new CategoryInfo();
                        backupTask.collectCategory(15, videoInfo);
                        if ((videoInfo.getSuccessCount() > 0L) || (videoInfo.getFailedCount() > 0L)) {
                            BackupNotification.showVideoBackupResult(videoInfo.getTotalCount(), (int) videoInfo.getSuccessCount(), (int) videoInfo.getFailedCount());
                        }
                    }
                    BackupNotification.cancelChargeNotification();
                }
                backupTask.finish(returnCode, hasApps);
                if (hasApps) {
                    appStatusActive = false;
                }
                // A run that ends with code 0 also sends the stop notice.
                if (returnCode == 0) {
                    notifyBackupStopped();
                }
                // Sent with the finished type after every run that started categories, matching
                // the start call above.
                startBackupWith(computeFinishedBackupType(isAlternateNetwork, isAltPreferred), isNonAltPreferred ? 1 : 0, 0);

                // Picture errors are reported only if some code other than "0" was counted. "0" is
                // also left out of the log lines.
                if ((errorCodeCounts.size() > 1)
                        || ((errorCodeCounts.size() == 1) && !errorCodeCounts.containsKey("0"))) {
                    PictureErrorStatsReporter
                            .getInstance().report(taskQueue.getFailureCount());
                    PictureErrorStatsReporter.getInstance().report(errorCodeCounts);
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计开始===");
                    Iterator<String> iterator = errorCodeCounts
                            .keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!key.equals("0")) {
                            KLog.info(KLog.KLogFeature.backup, "图片错误信息 错误码:" + key + " 图片张数:"
                                    + String.valueOf(errorCodeCounts.get(key)));
                        }
                    }
                    KLog.info(KLog.KLogFeature.backup, "===备份图片错误信息统计结束===");
                }

                // Cleared after every started run so these counts never reach the next run's
                // report.
                errorCodeCounts.clear();

                reportBackupResult(backupType, returnCode, controlType, localFeedbackSender, currentTimeSeconds);
                this.eventStats.setFailureCount(this.taskQueue.getFailureCount());
                this.eventStats.flush();
                KLog.info(KLog.KLogFeature.backup, "================备份完成, 返回值:" + returnCode + "================");
            }
            backupRunning = false;
            backupStage = 0;
            // This runs for every outcome, early results included, so a type 2 run always detaches
            // its notification.
            if (backupType == 2) {
                backupTask.attachNotification(null);
            }
            // The process flag read before the run is cleared only if it held 0xf0 at that read.
            if (doingFlag == 0xf0) {
                ProcessFlags.clearFlag(KBackupApplication.appContext,
                        "backupdoing_4AC84DB293DD4737A039F4F8BE7B6B99");
            }
            lock.unlock();
            if ((backupType == 2) && !AppSettings.getInstance(appContext).isNotifyEnabled()) {
                BackupNotification.hideAutoBackupRunning();
            }
        } else {
            returnCode = 1024;
        }
        return returnCode;
    }

    private long[] getCategoryStats(boolean callLog, boolean pending, boolean failed) {
        // failed takes precedence over callLog. pending matters only when callLog is set and
        // failed is not.
        return failed ? getRemoteTotals() : (callLog ? getRemoteTotalsFor(pending) : getLocalTotals());
    }
}
