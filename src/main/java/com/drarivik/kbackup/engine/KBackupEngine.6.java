package com.drarivik.kbackup.engine;
import android.os.Handler;

import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.BackupStatsReport;
import com.drarivik.kbackup.BmKInfoc.OtherRestoreStats;
import com.drarivik.kbackup.BmKInfoc.CallLogRestoreStats;
import com.drarivik.kbackup.BmKInfoc.ContactsRestoreStats;
import com.drarivik.kbackup.BmKInfoc.SmsRestoreStats;
import com.drarivik.kbackup.BmKInfoc.RestoreReport;
import com.drarivik.kbackup.BmKInfoc.ReportStats;
import com.drarivik.kbackup.BmKInfoc.TimingReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IBackupEngine;
import com.drarivik.kbackup.datamanager.FileBackupManager;
import com.drarivik.kbackup.datamanager.FileManager;
import com.drarivik.kbackup.datamanager.SmsManager;
import com.drarivik.kbackup.datamanager.VideoManager;
import com.drarivik.kbackup.datamanager.ContactsManager;
import com.drarivik.kbackup.datamanager.CallLogManager;
import com.drarivik.kbackup.datamanager.BrowserManager;
import com.drarivik.kbackup.datamanager.CalendarManager;
import com.drarivik.kbackup.datamanager.AlarmClockManager;
import com.drarivik.kbackup.datamanager.DictionaryManager;
import com.drarivik.kbackup.define.CloudSelectionStore;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.observer.DataChangeObserver;
import com.drarivik.kbackup.receiver.ChargingStateListener;
import com.drarivik.kbackup.receiver.BootCompleteListener;
import com.drarivik.kbackup.utils.ExecutorFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KBackupEngine extends IBackupEngine.Stub implements
        BackupEngineListener, ChargingStateListener, BootCompleteListener {

    private Handler handler = KBackupApplication.getInstance().getHandler();

    SmsManager fileScanner = null;
    ContactsManager contactStore = null;
    CallLogManager calendarStore = null;
    BrowserManager bookmarkStore = null;

    CalendarManager appDataStore = null;
    FileManager appScanner = null;

    FileBackupManager appBackup = null;
    CloudTransferEngine cloudEngine = null;


    private Lock lock = new ReentrantLock();
    private DataChangeObserver contactsObserver = null;
    AlarmClockManager docScanner = null;

    DictionaryManager audioScanner = null;
    VideoManager appHandler = null;

    BackupTaskQueue taskQueue = null;
    private boolean cancelled = false;
    private boolean callLogSyncing = false;
    private boolean calendarSyncing = false;
    private boolean hasContacts = false;
    private boolean hasSms = false;
    private boolean hasCalendar = false;
    private boolean hasBookmarks = false;
    private boolean documentSyncing = false;
    private boolean hasDocuments = false;
    private boolean chargingOnlyFlag = false;
    private boolean hasApps = false;
    private BackupStatsReport actionLogger = BackupStatsReport.getInstance();
    private ReportStats errorStats = ReportStats.getInstance();
    private ThreadPoolExecutor executor2 = null;
    private android.support.v4.util.LongSparseArray<Future<?>> futureSet = null;

    private ThreadPoolExecutor documentExecutor = null;
    private List<Future<?>> pendingFutures2 = null;
    /**
     * Runs the concurrent restores of categories 1 to 3 and the follow-up restoreGroups task.
     */
    private ThreadPoolExecutor backgroundExecutor = (ThreadPoolExecutor) ExecutorFactory
            .createExecutor(3);

    private boolean inImageStats = false;

    // Sums the local counts of the selected categories and marks the ones that have items.
    // result[0] holds the total size reported by the file or video category, result[1] the item count.
    private long[] getLocalTotals() {
        long[] result = new long[2];
        long imageMasks = 0;
        long srcTotal, size = 0;

        // Each category sets its marker only when it has at least one item. None of these methods
        // sets a marker back to false, so a marker set by an earlier call stays set.
        if (CloudSelectionStore.isSelected(1)) {
            srcTotal = contactStore.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                callLogSyncing = true;
            }
        }

        if (CloudSelectionStore.isSelected(2)) {
            srcTotal = fileScanner.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasContacts = true;
            }
        }
        if (CloudSelectionStore.isSelected(3)) {
            srcTotal = calendarStore.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasSms = true;
            }
        }
        // Category 4 is counted only when appDataStore reports itself available, even if it is
        // selected.
        if (appDataStore.isAvailable()) {
            if (CloudSelectionStore
                    .isSelected(4)) {
                srcTotal = appDataStore.getCount();
                if (srcTotal > 0) {
                    hasBookmarks = true;
                    size += srcTotal;
                }
            }
        }

        if (docScanner.isAvailable()) {
            if (CloudSelectionStore.isSelected(9)) {
                srcTotal = docScanner.getCount();
                if (srcTotal > 0) {
                    documentSyncing = true;
                    size += srcTotal;
                }
            }
        }
        // Category 10 is left out on restricted devices, whatever the selection.
        if (!DeviceUtils.isRestrictedDevice()) {
            if (bookmarkStore.isAvailable() == true) {
                if (CloudSelectionStore
                        .isSelected(10)) {
                    srcTotal = bookmarkStore.getCount();
                    if (srcTotal > 0) {
                        hasCalendar = true;
                        size += srcTotal;
                    }
                }
            }
        }
        if (CloudSelectionStore
                .isSelected(12)) {
            srcTotal = appScanner.getCount();
            if (srcTotal > 0) {
                imageMasks = appScanner.getTotalSize();
                size += srcTotal;
                calendarSyncing = true;
            }
        }

        if (CloudSelectionStore.isSelected(7)) {
            srcTotal = audioScanner.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                hasDocuments = true;
            }
        }

        if (CloudSelectionStore
                .isSelected(14)) {
            srcTotal = appBackup.getCount();
            if (srcTotal > 0) {
                size += srcTotal;
                chargingOnlyFlag = true;
            }
        }

        if (CloudSelectionStore
                .isSelected(15)) {
            srcTotal = appHandler.getCount();
            if (srcTotal > 0) {
                imageMasks = appHandler.getTotalSize();
                hasApps = true;
                size += srcTotal;
            }
        }
        // If categories 12 and 15 both have items, result[0] ends up with 15's total size, because
        // it is assigned last. For example, 12 with size 500 and 15 with size 900 give result[0] =
        // 900.
        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    // Same as getLocalTotals, but with the totals kept by the task queue.
    private long[] getRemoteTotals() {
        long[] result = new long[2];
        long imageMasks = 0;
        long[] tempVals = null;
        long size = 0;

        // tempVals[0] is the category's item count. A category counts only when it is above 0.
        tempVals = taskQueue.getTotals(false, 1);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            callLogSyncing = true;
        }

        tempVals = taskQueue.getTotals(false, 2);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasContacts = true;
        }
        tempVals = taskQueue.getTotals(false, 3);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasSms = true;
        }

        tempVals = taskQueue.getTotals(false, 4);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasBookmarks = true;
        }

        tempVals = taskQueue.getTotals(false, 9);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            documentSyncing = true;
        }
        tempVals = taskQueue.getTotals(false,
                10);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasCalendar = true;
        }

        tempVals = taskQueue.getTotals(false,
                12);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            // Only category 12 feeds result[0] here, taken from tempVals[1]. Category 15 adds only
            // to the count.
            imageMasks = tempVals[1];
            calendarSyncing = true;
        }

        tempVals = taskQueue.getTotals(false, 7);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasDocuments = true;
        }

        tempVals = taskQueue
                .getTotals(false, 14);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            chargingOnlyFlag = true;
        }

        tempVals = taskQueue.getTotals(false,
                15);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasApps = true;
        }

        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    /**
     * Same as getRemoteTotals, but passes type on to getTotalsFor for each category.
     */
    private long[] getRemoteTotalsFor(boolean type) {
        long[] result = new long[2];
        long imageMasks = 0;
        long[] tempVals = null;
        long size = 0;

        tempVals = taskQueue.getTotalsFor(false, type,
                1);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            callLogSyncing = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                2);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasContacts = true;
        }
        tempVals = taskQueue.getTotalsFor(false, type, 3);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasSms = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                4);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasBookmarks = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type, 9);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            documentSyncing = true;
        }
        tempVals = taskQueue.getTotalsFor(false, type,
                10);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasCalendar = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                12);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            imageMasks = tempVals[1];
            calendarSyncing = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                7);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasDocuments = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                14);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            chargingOnlyFlag = true;
        }

        tempVals = taskQueue.getTotalsFor(false, type,
                15);
        if (tempVals[0] > 0) {
            size += tempVals[0];
            hasApps = true;
        }

        result[0] = imageMasks;
        result[1] = size;
        return result;
    }

    /**
     * Runs between beginBatch and endBatch on the task queue. Categories 1, 2, 3, 9, 10, 7 and 4
     * get prepareRestore, while 12, 14 and 15 get their item lists. Only the first group and
     * category 12 get status 3 when they have no items.
     */
    private void completeTasks(boolean isAutoEnabled, boolean isAutoRestore,
                               boolean local) {
        taskQueue.beginBatch();

        // status 3: nothing to handle in this category
        if (callLogSyncing == true) {
            contactStore.prepareRestore();
        } else {
            errorStats.setContactsStatus((byte) 3);
        }
        if (hasContacts == true) {
            fileScanner.prepareRestore();
        } else {
            errorStats.setSmsStatus((byte) 3);
        }
        if (hasSms == true) {
            calendarStore.prepareRestore();
        } else {
            errorStats.setCallLogStatus((byte) 3);
        }

        if (documentSyncing == true) {
            docScanner.prepareRestore();
        } else {
            errorStats.setAlarmClockStatus((byte) 3);
        }

        if (hasCalendar == true) {
            bookmarkStore.prepareRestore();
        } else {
            errorStats.setBrowserStatus((byte) 3);
        }

        if (hasDocuments == true) {
            audioScanner.prepareRestore();
        } else {
            errorStats.setDictionaryStatus((byte) 3);
        }

        if (hasBookmarks == true) {
            appDataStore.prepareRestore();
        } else {
            errorStats.setCalendarStatus((byte) 3);
        }

        if (calendarSyncing == true) {

            String[] Infocs = null;

            // When neither isAutoEnabled nor local is true, Infocs stays null and setRestoreItems
            // receives null.
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        12);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            12);
                }
            }
            appScanner.setRestoreItems(Infocs);
        } else {
            errorStats.setFileStatus((byte) 3);
        }

        if (chargingOnlyFlag == true) {

            String[] Infocs = null;
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        14);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            14);
                }
            }
            appBackup.setRestoreItems(Infocs);
        }

        if (hasApps == true) {
            String[] Infocs = null;
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        15);
            } else {
                if (local == true) {
                    Infocs = taskQueue
                            .getItems(false,
                                    15);
                }
            }
            appHandler.setRestoreItems(Infocs);
        }

        taskQueue.endBatch();

    }

    /**
     * Passes item lists to categories 1, 2, 3, 9, 10, 7 and 4 when they are marked. In auto mode
     * the lists come from getItemsFor with isAutoRestore, otherwise from getItems only when local
     * is true.
     */
    private void dispatchTasks(boolean isAutoEnabled, boolean isAutoRestore,
                               boolean local) {
        String[] Infocs = null;
        if (callLogSyncing == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        1);

            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            1);
                }
            }
            contactStore.setRestoreItems(Infocs);
        }
        if (hasContacts == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        2);

            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            2);
                }
            }
            fileScanner.setRestoreItems(Infocs);
        }
        if (hasSms == true) {

            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        3);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false, 3);
                }
            }
            calendarStore.setRestoreItems(Infocs);
        }
        if (documentSyncing == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        9);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            9);
                }
            }
            docScanner.setRestoreItems(Infocs);
        }
        if (hasCalendar == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        10);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            10);
                }
            }
            bookmarkStore.setRestoreItems(Infocs);
        }
        if (hasDocuments == true) {
            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        7);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            7);
                }
            }
            audioScanner.setRestoreItems(Infocs);
        }
        if (hasBookmarks == true) {

            if (isAutoEnabled) {
                Infocs = taskQueue.getItemsFor(false, isAutoRestore,
                        4);
            } else {
                if (local == true) {
                    Infocs = taskQueue.getItems(false,
                            4);
                }
            }
            appDataStore.setRestoreItems(Infocs);
        }
        if (isAutoEnabled) {
            getStatsFor(isAutoRestore);
        } else if (local == true) {
            sumCounts();
        }

    }

    // Runs the restore of every marked category and returns the combined failure bits.
    private int runParallelTasks() {
        int resultBits = 0;
        int result = 0;
        Future<Integer> future1 = null;
        Future<Integer> future2 = null;
        Future<Integer> future3 = null;
        // Categories 1, 2 and 3 are submitted together so they run at the same time. Their results
        // are collected below in the fixed order 1, 2, 3.
        if (callLogSyncing == true) {
            future1 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return contactStore.restore(false);
                }
            });
        }

        if (hasContacts == true) {
            future2 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return fileScanner.restore(false);
                }
            });

        }

        if (hasSms == true) {

            future3 = backgroundExecutor.submit(new Callable<Integer>() {

                @Override
                public Integer call() {
                    return calendarStore.restore(false);
                }
            });
        }

        if (callLogSyncing == true) {

            // startTime is taken when waiting begins, not when the task was submitted. The
            // recorded time is therefore only the wait still left. For future2 and future3 it also
            // leaves out the time already spent waiting on the futures before them.
            final long startTime = System.currentTimeMillis();
            try {
                if (future1.get() != 0) {
                    errorStats.setContactsStatus((byte) 4);
                    resultBits |= 4;
                } else {
                    errorStats.setContactsStatus((byte) 1);
                }
                // Cancellation overrides the status with 2 after either success or failure. Bit 4
                // stays in resultBits if the restore failed.
                if (cancelled) {
                    errorStats.setContactsStatus((byte) 2);
                }
            } catch (Exception e) {
                // get() throws when the restore task threw or the wait was interrupted. Either way
                // the category counts as failed, with status 4 and bit 4.
                if (e != null) {
                    ContactsRestoreStats.getInstance().recordException(e);
                }
                ContactsRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setContactsStatus((byte) 4);
            } finally {
                // The restored count is reported even after a failure or a cancellation.
                int count = contactStore.getRestoredCount();
                ContactsRestoreStats.getInstance().setRestoredCount(count);
                ContactsRestoreStats.getInstance().report();
            }

            // Elapsed milliseconds are cast to int. currentTimeMillis is read again for each
            // report, so the two recorded values can differ slightly.
            actionLogger.setContactsTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setContactsTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasContacts == true) {
            final long startTime = System.currentTimeMillis();
            try {
                result = future2.get();
                // restoreGroups is queued only after category 2's restore has finished, whatever
                // its result. Its Future is not kept, so nothing waits for it and an exception it
                // throws is never reported here.
                backgroundExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        fileScanner.restoreGroups();
                    }
                });
                if (result != 0) {
                    resultBits |= 4;
                    errorStats.setSmsStatus((byte) 4);
                    // A result of 500 turns the failure status from 4 into 5. Bit 4 is still set.
                    if (result == 500) {
                        errorStats.setSmsStatus((byte) 5);
                    }
                } else {
                    errorStats.setSmsStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setSmsStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    SmsRestoreStats.getInstance().recordException(e);
                }
                SmsRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setSmsStatus((byte) 4);
            } finally {
                int count = fileScanner.getRestoredCount();
                SmsRestoreStats.getInstance().setRestoredCount(count);
                SmsRestoreStats.getInstance().report();
            }

            actionLogger.setSmsTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setSmsTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasSms == true) {
            final long startTime = System.currentTimeMillis();
            try {
                if (future3.get() != 0) {
                    errorStats.setCallLogStatus((byte) 4);
                    resultBits |= 4;
                } else {
                    errorStats.setCallLogStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setCallLogStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    CallLogRestoreStats.getInstance().recordException(e);
                }
                CallLogRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setCallLogStatus((byte) 4);
            } finally {
                int count = calendarStore.getRestoredCount();
                CallLogRestoreStats.getInstance().setRestoredCount(count);
                CallLogRestoreStats.getInstance().report();
            }

            actionLogger.setCallLogTime((int) (System.currentTimeMillis() - startTime));
            RestoreReport.getInstance().setCallLogTime(
                    (int) (System.currentTimeMillis() - startTime));
            actionLogger.setCallLogTimeMillis((long) (System.currentTimeMillis() - startTime));
        }

        // From here on, categories run one after another on the calling thread. Each is skipped
        // once cancelled is set, and a skipped category keeps whatever status it had before.
        if (documentSyncing == true && cancelled == false) {

            long startTime = System.currentTimeMillis();
            try {

                if (docScanner
                        .restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setAlarmClockStatus((byte) 4);
                } else {
                    errorStats.setAlarmClockStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setAlarmClockStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
                errorStats.setAlarmClockStatus((byte) 4);
            } finally {
                int count = docScanner.getRestoredCount();
                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance().setAlarmClockTime(
                    (int) (System.currentTimeMillis() - startTime));
        }

        if (hasCalendar == true && cancelled == false) {
            long startTime = System.currentTimeMillis();
            try {
                if (bookmarkStore
                        .restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setBrowserStatus((byte) 4);
                } else {
                    errorStats.setBrowserStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setBrowserStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                resultBits |= 4;
                errorStats.setBrowserStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
            } finally {
                int count = bookmarkStore.getRestoredCount();

                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance()
                    .setBrowserTime((int) (System.currentTimeMillis() - startTime));
        }

        if (hasBookmarks == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            try {

                if (appDataStore.restore() != 0) {
                    resultBits |= 4;
                    errorStats.setCalendarStatus((byte) 4);
                } else {
                    errorStats.setCalendarStatus((byte) 1);
                }
                if (cancelled) {
                    errorStats.setCalendarStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                errorStats.setCalendarStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
            } finally {

                int count = appDataStore.getRestoredCount();

                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance()
                    .setCalendarTime((int) (System.currentTimeMillis() - startTime));
        }

        if (calendarSyncing == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            inImageStats = true;
            try {
                int imgRet;
                final Map<String, Integer> statistics = new HashMap<String, Integer>();
                imgRet = appScanner.restore(statistics);

                if (cancelled) {
                    TimingReport.getInstance().setStatus((byte) 2);
                }

                // key "0" counts the successful items, every other key is an error code
                if (statistics.size() > 1
                        || (statistics.size() == 1 && !statistics
                        .containsKey("0"))) {
                    // For example, {"0": 10} is not reported, while {"0": 10, "7": 2} or {"7": 2}
                    // is.
                    TimingReport.getInstance().setErrorCounts(statistics);
                    KLog.debug(KLog.KLogFeature.restore,
                            "===还原图片错误信息统计开始===");
                    for (String info : statistics.keySet()) {
                        if (!info.equals("0"))
                            KLog.debug(KLog.KLogFeature.restore,
                                    "Code:" + info + " Count:"
                                            + statistics.get(info));
                    }
                    KLog.debug(KLog.KLogFeature.restore,
                            "===还原图片错误信息统计结束===");
                }
                statistics.clear();

                inImageStats = false;

                // A result of 32 adds no flags to resultBits. It still sets file status 4 below,
                // because only 0 counts as success.
                if (32 != imgRet) {

                    resultBits = mergeFlags(imgRet, 1,
                            12) | resultBits;
                }
                RestoreReport.getInstance().setFileTime(
                        (int) (System.currentTimeMillis() - startTime));
                if (imgRet == 0) {
                    errorStats.setFileStatus((byte) 1);
                } else {
                    errorStats.setFileStatus((byte) 4);
                }

                if (cancelled) {
                    errorStats.setFileStatus((byte) 2);
                }

                // The storage-full flag is cleared after it is read. A later run then reports
                // 0x800 only if storage fills up again.
                if (appScanner != null
                        && appScanner.isStorageFull()) {
                    resultBits = resultBits
                            | 0x800;
                    appScanner
                            .setStorageFull(false);
                }
            } catch (Exception e) {
                resultBits |= 4;
                errorStats.setFileStatus((byte) 4);
            }
        }

        if (hasDocuments == true && cancelled == false) {
            long startTime = System.currentTimeMillis();
            try {
                if (audioScanner.restore(false) != 0) {
                    resultBits |= 4;
                    errorStats.setDictionaryStatus((byte) 4);
                } else {
                    errorStats.setDictionaryStatus((byte) 1);
                }

                if (cancelled) {
                    errorStats.setDictionaryStatus((byte) 2);
                }
            } catch (Exception e) {
                if (e != null) {
                    OtherRestoreStats.getInstance().recordException(e);
                }
                errorStats.setDictionaryStatus((byte) 4);
                OtherRestoreStats.getInstance().markFailed();
                resultBits |= 4;
            } finally {
                int count = audioScanner.getRestoredCount();
                OtherRestoreStats.getInstance().setRestoredCount(count);
                OtherRestoreStats.getInstance().report();
            }
            RestoreReport.getInstance().setDictionaryTime(
                    (long) (System.currentTimeMillis() - startTime));
        }

        // Categories 14 and 15 set no status in errorStats. A failure there shows only in the
        // returned bits.
        if (chargingOnlyFlag == true && cancelled == false) {
            long startTime = System.currentTimeMillis();

            try {
                int cs_ret = appBackup.restore(false);

                if (cs_ret != 0) {

                    resultBits = resultBits
                            | mergeFlags(cs_ret, 1,
                            14);
                }

            } catch (Exception e) {

                resultBits = resultBits
                        | 4;
            }
            RestoreReport.getInstance().setFileBackupTime(
                    (long) (System.currentTimeMillis() - startTime));
        }

        // Category 15 records no restore time. The map passed to restore is not read afterwards.
        if (hasApps == true && cancelled == false) {

            try {
                HashMap<String, Integer> succApks = new HashMap<String, Integer>();

                int mgRet = appHandler.restore(succApks);

                if (mgRet != 0) {

                    resultBits = resultBits
                            | mergeFlags(mgRet, 1,
                            15);

                }
            } catch (Exception e) {

                resultBits = resultBits
                        | 4;
            }

        }

        // Bit 4 marks a failure in any category and 0x800 marks full storage during category 12.
        // Any other bits come from mergeFlags.
        return resultBits;
    }

    /**
     * Any exception from startRestore is printed and swallowed, and 0 is returned in that case.
     */
    public int executeOperation(int result, boolean bFromOverMobile) {
        int res = 0;
        try {
            res = startRestore(result, 0, bFromOverMobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
