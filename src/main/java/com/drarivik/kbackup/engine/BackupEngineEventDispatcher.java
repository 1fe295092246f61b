/*
 * Turns engine callbacks for backup, restore, source-picture download and cloud delete into event
 * objects sent through the IEngineService remote interface, and keeps per-category transfer
 * counters in a SparseArray keyed by category number. Begin callbacks reset the counters and the
 * map, list callbacks (onBatchItems, onStopItems, onRetry) create entries, item and detail
 * callbacks fill them, and refreshProgress and onBackupEnd fold them into a 0-100 value that
 * publishProgress stores and forwards. Most callbacks also mirror their data to an optional
 * TaskEngine observer, and backup and restore drive a BackupNotifier unless the dispatcher is
 * silent. Backup events go through addListener, restore events through removeListener,
 * picture-download events through addCallbackE and cloud-delete events through addCallbackC, and
 * each remote call swallows RemoteException. Events that arrive while no remote listener is set
 * are dropped, not queued.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;
import android.util.SparseArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.BackupFailStats;
import com.drarivik.kbackup.BmKInfoc.RestoreCategoryReport;
import com.drarivik.kbackup.BmKInfoc.RestoreEndReport;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.engineevent.EngineBackupBeginEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryBeginOneEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryEndOneEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryItemDetailEvent;
import com.drarivik.kbackup.engineevent.EngineBackupCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineBackupEndEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteBeginEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineCloudDeleteEndEvent;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureBeginEvent;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureEndEvent;
import com.drarivik.kbackup.engineevent.EngineDownloadSourcePictureProcessEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreBeginEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryBeginEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryBeginOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryEndEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryEndOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryItemEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreCategoryItemOneEvent;
import com.drarivik.kbackup.engineevent.EngineRestoreEndEvent;
import com.drarivik.kbackup.engineevent.EngineTaskUpdateEvent;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.List;

/**
 * 引擎事件分发器。
 * <p>
 * 将底层引擎的回调事件统一转换为远程事件，并通知远程监听器。
 * </p>
 */
public final class BackupEngineEventDispatcher implements TaskListener {
    /** 远程事件监听器 */
    private IEngineService remoteListener = null;
    /**
     * 分类状态缓存. A backup round registers pictures, music and videos from the engine's executor
     * while its own thread registers the other categories, so the methods that add an entry are
     * synchronized.
     */
    private SparseArray<TransferStats> categoryStates = null;
    /** 当前进度 0-100 */
    private int progress = 0;
    /** 引擎状态 */
    private int engineState = -1;
    /** 当前会话ID */
    private int sessionId = 0;
    /** 通知助手 */
    private BackupNotifier notificationHelper = null;
    /** 成功条目数 */
    private int itemCount = 0;
    /** 失败条目数 */
    private int failCount = 0;
    /** 任务观察者 */
    private TaskEngine observer = null;
    /** 是否静默 */
    private boolean silent = false;
    /** 总条目数 */
    private int totalCount = 0;

    /**
     * 构造方法。
     */
    public BackupEngineEventDispatcher() {
        super();
        // The map is created only here and is only cleared afterwards, never replaced, so the
        // field is never null once the object exists.
        categoryStates = new SparseArray<TransferStats>();
    }

    /**
     * 设置观察者。
     *
     * @param observer 任务观察者
     */
    public void setObserver(TaskEngine observer) {
        // The observer may stay null; every use below checks for null first, so a dispatcher
        // without an observer still sends remote events and tracks counters.
        this.observer = observer;
    }

    /**
     * 设置静默模式。
     *
     * @param silent 是否静默
     */
    public void setSilent(boolean silent) {
        // This field gates only the notification calls; counters, progress and remote events are
        // updated the same way when it is true.
        this.silent = silent;
    }

    /**
     * 设置引擎状态。
     */
    public void setEngineState(int state) {
        // Only stored here and read back by getEngineState; onRestoreEnd resets it to 0, but only
        // when a remote listener is set, otherwise it keeps the caller's value (initially -1).
        engineState = state;
    }

    /**
     * 获取引擎状态。
     */
    public int getEngineState() {
        return engineState;
    }

    /**
     * 获取进度。
     */
    public int getProgress() {
        // Holds the last value set by publishProgress, or by the resets in onBackupBegin,
        // onRestoreBegin and onRestoreEnd.
        return progress;
    }

    /**
     * 设置会话ID。
     */
    public void setSessionId(int sessionId) {
        // The session ID is the first argument of showTaskNotification and showTaskResult, so it
        // must be set before a run if notifications are to match that run.
        this.sessionId = sessionId;
    }

    /**
     * 设置通知助手。
     */
    public void setNotificationHelper(BackupNotifier helper) {
        // onBackupEnd and onRestoreEnd set the helper back to null when not silent, so it has to
        // be set again before the next run to get notifications.
        notificationHelper = helper;
    }

    @Override
    public void onStart() {
        try {
            if (remoteListener != null) {
                // The remote start call is the only work here; a RemoteException is ignored so the
                // engine callback still returns normally.
                remoteListener.start();
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 设置远程监听器。
     */
    public void setRemoteListener(IEngineService listener) {
        // Passing null is allowed; each sender checks for null and simply skips the event.
        remoteListener = listener;
    }

    /**
     * 清理所有状态。
     */
    public void clearStates() {
        // Only the category map is cleared; progress and the item, fail and total counters keep
        // their values until the next begin callback resets them.
        categoryStates.clear();
    }

    /**
     * 通知通知栏进度。
     */
    public void notifyProgress() {
        // The bar maximum is totalCount and the position is itemCount, successes only, whereas
        // refreshProgress advances the bar by successes plus failures.
        if (notificationHelper != null && !silent) {
            notificationHelper.showTaskNotification(sessionId, totalCount);
            notificationHelper.updateProgress(itemCount);
        }
    }


    /**
     * 备份开始。
     */
    public void onBackupBegin(boolean silent, long startTime, int totalItems,
            boolean alertListeners) {
        // The parameter silent shadows the field, so this test uses the caller's flag, while the
        // notification check below reads this.silent; progress is kept from the previous run only
        // when the parameter is true.
        if (!silent)
            progress = 0;

        // 重置所有计数器
        totalCount = 0;
        itemCount = 0;
        failCount = 0;

        categoryStates.clear();
        totalCount = totalItems;

        // The notification is shown with totalItems as its maximum and its position set to 0
        // before any category reports.
        if (notificationHelper != null && !this.silent) {
            // 显示备份通知（包含总条目数）
            notificationHelper.showTaskNotification(sessionId, totalItems);
            // 重置进度条为0
            notificationHelper.updateProgress(0);
        }

        if (observer != null) {
            // createTask runs before the remote begin event is sent, so the observer's task exists
            // when remote listeners first react.
            observer.createTask();
        }

        if (remoteListener != null) {
            EngineBackupBeginEvent event = new EngineBackupBeginEvent(
                    startTime, totalItems);
            // When alertListeners is true the begin event is marked stopped before it is sent.
            if (alertListeners) {
                event.markStopped();
            }

            try {
                remoteListener.addListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 备份结束。
     */
    public void onBackupEnd(int result, boolean isRequiredByUser) {
        // 备份结束
        float[] progressArr = new float[4];
        int arrIndex = 0;
        // 是否存在按比例单独计算进度的分类（12、13、14）
        boolean hasMediaCategory = false;

        long totalItems = 0;
        long doneItems = 0;

        // Categories 12, 13 and 14 each fill one slot of progressArr with their own
        // succeeded/total ratio; all other categories are pooled into totalItems and doneItems.
        for (int i = 0; i < categoryStates.size(); i++) {
            int category = categoryStates.keyAt(i);
            TransferStats state = categoryStates.get(category);
            if (state == null) {
                continue;
            }

            switch (category) {
            case 12:
            case 14:
                hasMediaCategory = true;
                if (state.getTotalCount() != 0)
                    progressArr[arrIndex] = (float) state.getSucceedCount()
                            / (float) state.getTotalCount();
                // The slot index advances even when the category total is 0, so that category
                // keeps a slot holding 0 and still takes its share of the media weight.
                arrIndex++;
                break;

            // Category 13 marks the media weighting and takes a slot here, as in
            // refreshProgress.
            case 13:
                hasMediaCategory = true;
                if (state.getTotalCount() != 0)
                    progressArr[arrIndex] = (float) state.getSucceedCount()
                            / (float) state.getTotalCount();
                arrIndex++;
                break;

            // Only succeeded items are counted here, unlike refreshProgress which also counts
            // failures, so isAllDone below needs every pooled item to have succeeded.
            default:
                totalItems += state.totalCount;
                doneItems += state.succeedCount;
                break;
            }
        }

        boolean isAnyExist = false;
        boolean isAllDone = false;

        // With no pooled items isAnyExist stays false, which selects the media-only or zero branch
        // below.
        if (totalItems != 0) {
            isAnyExist = true;
            if (doneItems == totalItems)
                isAllDone = true;
        }

        float finalProgress = 0;
        // 100 / arrIndex is integer division, so two media slots weigh 50 each and three weigh 33
        // each; for example 12 at 50/100 and 14 at 100/100 give 0.5*50 + 1*50 = 75. With arrIndex
        // 0 the loop body never runs, so there is no division by zero.
        for (int i = 0; i < arrIndex; i++)
            finalProgress += progressArr[i] * (100 / arrIndex);

        // Mixed case: the pooled categories give a base of 33 when all succeeded, else 30, and the
        // media part is scaled to 67; with the 75 above this is 33 + 50.25 = 83.25, published as
        // 83, or 80 when not all pooled items succeeded. Media-only keeps the 75.
        if (hasMediaCategory) {
            if (isAnyExist) {
                int baseProgress;
                if (isAllDone) {
                    baseProgress = 33;
                } else {
                    baseProgress = 30;
                }
                finalProgress = baseProgress + 67.0f * finalProgress
                        / 100.0f;
            }
        } else if (isAnyExist) {
            // Without media categories the end result is 100 only when every pooled item
            // succeeded, and 97 otherwise.
            if (isAllDone) {
                finalProgress = 100;
            } else {
                finalProgress = 97;
            }
        } else {
            finalProgress = 0;
        }

        // Three full media slots sum to 99 and 33 + 67 is 100, so this clamp only bounds the
        // value.
        if (finalProgress > 100)
            finalProgress = 100;

        // The cast truncates, so 83.25 is published as 83.
        publishProgress((int) finalProgress);

        if (notificationHelper != null && !silent) {
            // The result notification is skipped when nothing was counted or when the end was
            // requested by the user.
            if ((failCount > 0 || itemCount > 0) && !isRequiredByUser) {
                BackupNotifier.showTaskResult(result, sessionId,
                        failCount, itemCount);
            }
            // Clearing the helper stops later notifyProgress calls from reopening the notification
            // after the run has ended.
            notificationHelper = null;
        }

        if (observer != null) {
            // The observer gets the same result code that the remote end event carries.
            observer.deleteTask(result);
        }

        if (remoteListener != null) {
            EngineBackupEndEvent event = new EngineBackupEndEvent(result);
            // A user-requested end marks the end event as stopped, matching how alertListeners
            // marks the begin event.
            if (isRequiredByUser) {
                event.markStopped();
            }

            try {
                remoteListener.addListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 恢复开始。
     */
    public void onRestoreBegin(long startTime, int totalItems) {
        // 重置所有计数器
        progress = 0;
        // Restore resets progress unconditionally, unlike onBackupBegin, and shows no notification
        // at begin.
        totalCount = 0;
        itemCount = 0;
        failCount = 0;

        categoryStates.clear();
        totalCount = totalItems;

        if (observer != null) {
            observer.createTask();
        }

        if (remoteListener != null) {
            EngineRestoreBeginEvent event = new EngineRestoreBeginEvent(
                    startTime, totalItems);
            try {
                // Restore events go through removeListener, the same way every restore event in
                // this class is sent.
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 恢复结束。
     */
    public void onRestoreEnd(int result) {
        // Progress is forced to 100 at restore end regardless of the category counters, which are
        // not folded here.
        progress = 100;

        // 清理通知助手
        if (notificationHelper != null && !silent) {
            // As in onBackupEnd, a result notification appears only if at least one item succeeded
            // or failed.
            if (failCount > 0 || itemCount > 0) {
                BackupNotifier.showTaskResult(result, sessionId,
                        failCount, itemCount);
            }
            notificationHelper = null;
        }

        KLog.debug(KLogFeature.restore, "restore end ret = " + result);

        if (observer != null) {
            observer.deleteTask(result);
        }

        if (remoteListener != null) {
            EngineRestoreEndEvent event = new EngineRestoreEndEvent(result);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
            // These resets run only when a listener received the end event; without a listener
            // progress stays at 100 and engineState keeps its value.
            progress = 0;
            engineState = 0;
        }
    }

    /**
     * 下载源图开始。
     */
    public void onDownloadSourcePictureBegin(long totalSize) {
        // Starting a source-picture download discards all category counters of the previous run.
        categoryStates.clear();
        if (remoteListener != null) {
            EngineDownloadSourcePictureBeginEvent event = new EngineDownloadSourcePictureBeginEvent(totalSize);
            try {
                remoteListener.addCallbackE(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 下载源图进度。
     */
    public void onDownloadSourcePictureProgress(long time,
            long totalSize, long transferredSize) {
        // The map is cleared on every progress callback too, so category counters do not survive
        // during a source-picture download.
        categoryStates.clear();
        if (remoteListener != null) {
            EngineDownloadSourcePictureProcessEvent event = new EngineDownloadSourcePictureProcessEvent(
                    time, totalSize, transferredSize);
            try {
                remoteListener.addCallbackE(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 下载源图结束。
     */
    public void onDownloadSourcePictureEnd(long errorCode, int state) {
        if (remoteListener != null) {
            EngineDownloadSourcePictureEndEvent event = new EngineDownloadSourcePictureEndEvent(
                    errorCode, state);
            try {
                remoteListener.addCallbackE(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 云端删除开始。
     */
    public void onCloudDeleteBegin() {
        // A cloud delete also starts from an empty category map; its own counts travel only in the
        // events.
        categoryStates.clear();

        if (remoteListener != null) {
            EngineCloudDeleteBeginEvent event = new EngineCloudDeleteBeginEvent();
            try {
                remoteListener.addCallbackC(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 云端删除结束。
     */
    public void onCloudDeleteEnd(int result) {
        if (remoteListener != null) {
            EngineCloudDeleteEndEvent event = new EngineCloudDeleteEndEvent(result);
            try {
                remoteListener.addCallbackC(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onProgress(int dataType, int taskId) {
        // A restore category start sets an existing entry to state 2; when no entry exists the
        // events are still sent but nothing is recorded.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(2);
        }

        if (observer != null) {
            observer.getTaskStatus(dataType);
        }

        if (remoteListener != null) {
            EngineRestoreCategoryBeginEvent event = new EngineRestoreCategoryBeginEvent(
                    dataType, taskId);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }

            // The report keeps the category as a byte and uses taskId as the total count; both are
            // written only when a remote listener is set.
            RestoreCategoryReport.getInstance().setCategory((byte) dataType);
            RestoreCategoryReport.getInstance().setTotalCount(taskId);
        }
    }

    @Override
    public void onTaskUpdate(long totalBulk, int percent) {
        // The event object is built even when no listener will receive it.
        EngineTaskUpdateEvent event = new EngineTaskUpdateEvent(
                totalBulk, percent);

        if (remoteListener != null) {
            try {
                remoteListener.removeCallbackF(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onItemStatus(int dataType, int succeedCount, int failedCount,
            long succeedSize, long failedSize, int taskId) {
        // Restore status replaces the stored counts and sizes with the given values instead of
        // adding them, so each call must carry running totals for the category.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(1);
            // refreshProgress compares the sum of succeedCount and failedCount with totalCount,
            // which onBatchItems sets from an item count, so all three must stay in the same unit.
            state.setFailedCount(failedCount);
            state.setSucceedCount(succeedCount);
            state.setFailedSize(failedSize);
            state.setSucceedSize(succeedSize);
        }

        if (observer != null) {
            observer.updateTaskProgress(dataType, succeedCount, failedCount,
                    taskId);
        }

        if (remoteListener != null) {
            // Succeeded bytes are added to the restore report on every status call, but only while
            // a remote listener is set.
            RestoreEndReport.getInstance().addAllBulk(succeedSize);

            EngineRestoreCategoryEndEvent event = new EngineRestoreCategoryEndEvent(
                    dataType, failedCount, succeedCount, failedSize,
                    succeedSize);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onItemDetail(int dataType, int succeedCount, int failedCount,
            long succeedSize, long failedSize, List<String> successList,
            List<String> failedList) {
        // Unlike onItemStatus, this adds the given counts and sizes to the stored values, so each
        // call carries only the new items.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            long newSucceedCount = state.succeedCount + succeedCount;
            long newFailedCount = state.failedCount + failedCount;
            long newSucceedSize = state.succeedSize + succeedSize;
            long newFailedSize = state.getFailedSize() + failedSize;

            state.setSucceedCount(newSucceedCount);
            state.setFailedCount(newFailedCount);
            state.setSucceedSize(newSucceedSize);
            state.setFailedSize(newFailedSize);

            // Run totals grow by the list sizes rather than by the count arguments, so a caller
            // sending counts without matching lists changes the per-category counters but not
            // itemCount or failCount.
            itemCount += successList.size();
            failCount += failedList.size();

            if (observer != null) {
                // Each non-empty list is handed to the observer as an array, with 4 passed for
                // successes and 5 for failures, the same values onBatchDetail uses.
                if (!CollectionUtils.isCollectionEmpty(successList)) {
                    observer.addTaskFiles(dataType, successList
                            .toArray(new String[successList.size()]), 4);
                }

                if (!CollectionUtils.isCollectionEmpty(failedList)) {
                    observer.addTaskFiles(dataType, failedList
                            .toArray(new String[failedList.size()]), 5);
                }
            }

            if (remoteListener != null) {
                EngineRestoreCategoryItemEvent event = new EngineRestoreCategoryItemEvent(
                        dataType, succeedCount, failedCount);
                try {
                    remoteListener.removeListener(event);
                } catch (RemoteException e) {
                }
                // Progress is refreshed only when a remote listener exists, so without one the
                // published value and the notification bar do not move on restore details.
                refreshProgress();
            }
        }
    }

    @Override
    public void onBatchComplete(int dataType, int totalCount) {
        // A backup category start sets state 2 and replaces the total with the count given here; a
        // missing entry is not created.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(2);
            state.setTotalCount(totalCount);
        }

        if (observer != null) {
            observer.getTaskStatus(dataType);
        }

        if (remoteListener != null) {
            EngineBackupCategoryBeginEvent event = new EngineBackupCategoryBeginEvent(
                    dataType, totalCount);
            try {
                remoteListener.addListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onBatchItem(int dataType, int succeedCount, int failedCount,
            long succeedSize, long failedSize, int taskId) {
        // For the categories listed below the matching BackupFailStats setter gets 4 when any item
        // failed in this batch and 1 otherwise; other category numbers set no stat.
        switch (dataType) {
        case 1:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailContacts(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailContacts(
                        (byte) 1);
            }
            break;

        case 2:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailSms(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailSms(
                        (byte) 1);
            }
            break;

        case 3:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailCallLog(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailCallLog(
                        (byte) 1);
            }
            break;

        case 4:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailCalendar(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailCalendar(
                        (byte) 1);
            }
            break;

        case 7:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailDictionary(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailDictionary(
                        (byte) 1);
            }
            break;

        case 9:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailBookmark(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailBookmark(
                        (byte) 1);
            }
            break;

        case 10:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailAlarms(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailAlarms(
                        (byte) 1);
            }
            break;

        case 12:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailPicture(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailPicture(
                        (byte) 1);
            }
            break;

        case 14:
            if (failedCount > 0) {
                BackupFailStats.getInstance().setBackupFailMusic(
                        (byte) 4);
            } else {
                BackupFailStats.getInstance().setBackupFailMusic(
                        (byte) 1);
            }
            break;

        default:
            break;
        }

        // Like onItemStatus this overwrites counts and sizes, so it expects cumulative values for
        // the category.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(1);
            state.setFailedCount(failedCount);
            state.setSucceedCount(succeedCount);
            state.setFailedSize(failedSize);
            state.setSucceedSize(succeedSize);
        }

        // Both succeeded and failed sizes are added to the same total, so one batch adds both
        // numbers.
        BackupEndStats.getInstance().addAllBulk(succeedSize);
        BackupEndStats.getInstance().addAllBulk(failedSize);

        // The observer and the remote event get the same counts that were stored, whether or not a
        // category entry exists.
        if (observer != null) {
            observer.updateTaskProgress(dataType, succeedCount, failedCount,
                    taskId);
        }

        if (remoteListener != null) {
            EngineBackupCategoryEndEvent event = new EngineBackupCategoryEndEvent(
                    dataType, failedCount, succeedCount, failedSize,
                    succeedSize);
            try {
                remoteListener.addListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 刷新进度。
     */
    private synchronized void refreshProgress() {
        // Synchronized with onBatchItems, onRetry and onStopItems, so those methods cannot add map
        // entries while this loop walks the map.
        int progressArr = 0;
        // Four slots are reserved but at most three are filled, since SparseArray keys are unique
        // and only keys 12, 13 and 14 take a slot.
        float[] progressCal = new float[4];
        int calIndex = 0;

        // 是否存在按比例单独计算进度的分类（12、13、14）
        boolean hasMediaCategory = false;

        float totalCount = 0;
        float doneCount = 0;

        for (int i = 0; i < categoryStates.size(); i++) {
            int key = categoryStates.keyAt(i);
            TransferStats state = categoryStates.get(key);
            if (state == null) {
                continue;
            }

            // Slot filling matches onBackupEnd, so the live bar and the final value use the same
            // media weighting.
            switch (key) {
            case 12:
            case 14:
                if (state.getTotalCount() != 0)
                    progressCal[calIndex] = (float) state.getSucceedCount()
                            / (float) state.getTotalCount();
                calIndex++;
                hasMediaCategory = true;
                break;

            case 13:
                if (state.getTotalCount() != 0)
                    progressCal[calIndex] = (float) state.getSucceedCount()
                            / (float) state.getTotalCount();
                calIndex++;
                hasMediaCategory = true;
                break;

            default:
                totalCount += (float) state.getTotalCount();
                // Failed items count as finished here, so a category where every item failed
                // still reaches its full share of the bar.
                doneCount += (float) (state.getSucceedCount() + state
                        .getFailedCount());
                break;
            }
        }

        float total = 0;
        boolean isAnyExist = false;

        // Guards the division; with no pooled items total stays 0 and isAnyExist is false.
        if (totalCount != 0) {
            isAnyExist = true;
            total = (doneCount / totalCount) * 100;
        }

        float progressTemp = 0;
        // Integer weights as in onBackupEnd: one media slot at 40% with 100 / 1 gives 40.
        for (int i = 0; i < calIndex; i++)
            progressTemp += progressCal[i] * (100 / calIndex);

        if (hasMediaCategory) {
            if (isAnyExist) {
                // Pooled items weigh 30 and media 67; with pooled progress 50 and media 40 this is
                // (1500 + 2680) / 100 = 41.8, published as 41, and it reaches 97 at most, or 96
                // with three media slots since 3 * 33 = 99.
                progressArr = (int) ((total * 30 + 67 * progressTemp) / 100);
            } else {
                // With only media categories their weighted sum is used directly.
                progressArr = (int) progressTemp;
            }
        } else if (isAnyExist) {
            // Pooled-only progress is capped at 97, so 100% done gives 97; onBackupEnd lifts it to
            // 100 when every pooled item succeeded.
            progressArr = (int) (97 * total / 100);
        }

        publishProgress(progressArr);

        // Successes and failures together move the bar, so a run with failures still reaches the
        // total set at begin.
        if (notificationHelper != null && !silent) {
            // 使用总完成数
            notificationHelper.updateProgress(itemCount + failCount);
        }
    }

    @Override
    public void onBatchDetail(int dataType, int succeedCount, int failedCount,
            long succeedSize, long failedSize, List<String> successList,
            List<String> failedList) {
        // Run totals grow before the entry lookup, so they count even for categories that have no
        // map entry.
        itemCount += succeedCount;
        failCount += failedCount;

        TransferStats state = categoryStates.get(dataType);
        // Without an entry nothing else happens: no per-category counts, no remote event, no
        // progress refresh and no observer files.
        if (state != null) {
            state.setSucceedCount(state.getSucceedCount() + succeedCount);
            state.setFailedCount(state.getFailedCount() + failedCount);
            state.setSucceedSize(state.getSucceedSize() + succeedSize);
            state.setFailedSize(state.getFailedSize() + failedSize);

            EngineBackupCategoryItemEvent event = new EngineBackupCategoryItemEvent(
                    dataType, succeedCount, failedCount);
            try {
                if (remoteListener != null) {
                    remoteListener.addListener(event);
                }
            } catch (RemoteException e) {
            }

            // Progress is refreshed before the observer gets the file lists, and regardless of
            // whether a remote listener exists.
            refreshProgress();

            if (observer != null) {
                if (!CollectionUtils.isCollectionEmpty(successList)) {
                    observer.addTaskFiles(dataType, successList
                            .toArray(new String[successList.size()]), 4);
                }
                if (!CollectionUtils.isCollectionEmpty(failedList)) {
                    observer.addTaskFiles(dataType, failedList
                            .toArray(new String[failedList.size()]), 5);
                }
            }
        }
    }

    @Override
    public void onFileDetail(int dataType, String fileName,
            long bytesTransferred, long totalBytes, long bytesWritten) {
        if (observer != null) {
            // The counters carry the transferred and total byte counts with fileCount 3, while
            // onFileProgress passes the same fields with fileCount 2.
            TaskCounters counters = new TaskCounters();
            counters.doneSize = bytesTransferred;
            counters.totalSize = totalBytes;
            counters.fileCount = 3;
            observer.addTaskFileWithRule(dataType, fileName, counters);
        }

        // The event is sent and progress refreshed even without an observer, so every file-detail
        // callback republishes progress.
        EngineBackupCategoryItemDetailEvent event = new EngineBackupCategoryItemDetailEvent(
                dataType, fileName, bytesTransferred, totalBytes, bytesWritten);
        try {
            if (remoteListener != null) {
                remoteListener.addListener(event);
            }
        } catch (RemoteException e) {
        }

        refreshProgress();
    }

    @Override
    public void onMessageSize(int dataType, String fileName, long bytesProcessed) {
        if (observer != null) {
            // Only the file name goes to the observer; the processed byte count travels in the
            // remote event.
            observer.addTaskFile(dataType, fileName);
        }

        EngineBackupCategoryBeginOneEvent event = new EngineBackupCategoryBeginOneEvent(
                dataType, fileName, bytesProcessed);
        try {
            if (remoteListener != null) {
                remoteListener.addListener(event);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onBatchMessage(int dataType, String message, int code) {
        if (observer != null) {
            // -20：待备份文件已不存在
            if (code == -20) {
                // Code -20 removes the file from the observer's task list instead of flagging it.
                KLog.info(KLogFeature.backup,
                        "backup file not exist, remove backup task: catagoryId:"
                                + dataType + " key:" + message);
                observer.removeTaskFile(dataType, message);
                // The remote event then carries -1 instead of -20; this rewrite happens only when
                // an observer exists, otherwise listeners receive -20 unchanged.
                code = -1;
            } else {
                observer.addTaskFileWithFlag(dataType, message, code);
            }
        }

        EngineBackupCategoryEndOneEvent event = new EngineBackupCategoryEndOneEvent(
                dataType, message, code);
        try {
            if (remoteListener != null) {
                remoteListener.addListener(event);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onFileProgress(int dataType, String fileName,
            long transferredBytes, long totalBytes) {
        if (observer != null) {
            TaskCounters counters = new TaskCounters();
            counters.doneSize = transferredBytes;
            counters.totalSize = totalBytes;
            counters.fileCount = 2;
            observer.addTaskFileWithRule(dataType, fileName, counters);
        }

        if (remoteListener != null) {
            // The observer and the remote restore event both receive the byte counts of a single
            // file.
            EngineRestoreCategoryItemOneEvent event = new EngineRestoreCategoryItemOneEvent(
                    dataType, fileName, transferredBytes, totalBytes);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onMessage(int dataType, String message) {
        if (observer != null) {
            observer.addTaskFile(dataType, message);
        }

        if (remoteListener != null) {
            // Mirrors onMessageSize for restore: the file is added to the observer and a restore
            // begin-one event is sent.
            EngineRestoreCategoryBeginOneEvent event = new EngineRestoreCategoryBeginOneEvent(
                    dataType, message);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onStop(int dataType, int index) {
        if (remoteListener != null) {
            // Although named onStop, this sends a cloud-delete category begin event carrying the
            // category and index.
            EngineCloudDeleteCategoryBeginEvent event = new EngineCloudDeleteCategoryBeginEvent(
                    dataType, index);
            try {
                remoteListener.addCallbackC(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onMessageCode(int dataType, String message, int code) {
        if (observer != null) {
            // Unlike onBatchMessage, no code is treated specially; every code is passed to the
            // observer and the event as given.
            observer.addTaskFileWithFlag(dataType, message, code);
        }

        if (remoteListener != null) {
            EngineRestoreCategoryEndOneEvent event = new EngineRestoreCategoryEndOneEvent(
                    dataType, message, code);
            try {
                remoteListener.removeListener(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onSizeStateUpdate(int successCount, int failCount,
            long totalSize, int fileId) {
        // This callback always works on category 12; the other categories are not touched.
        TransferStats state = categoryStates.get(12);

        // For -20 one item is removed from the total instead of counted as failed, and the event
        // then reports one success and no failure.
        if (fileId == -20) {
            if (state == null) {
                return;
            }
            // With total 10 and this call, the total becomes 9; refreshProgress then measures
            // category 12 against 9.
            state.setTotalCount(state.getTotalCount() - 1L);
            successCount = 1;
            failCount = 0;
        } else {
            // The parameter failCount shadows the field, so this.failCount is used to add one
            // failure to the run total.
            itemCount += 0;
            this.failCount += 1;
            if (state == null) {
                return;
            }
            // Any other fileId adds one failure and the given size to the failed size of category
            // 12; when there is no entry the method returns before the event is sent.
            state.setSucceedCount(state.getSucceedCount() + 0L);
            state.setFailedCount(state.getFailedCount() + 1L);
            state.setSucceedSize(state.getSucceedSize() + 0L);
            state.setFailedSize(state.getFailedSize() + totalSize);
        }

        // The event reports category 12 with the local counts: 1 and 0 after -20, otherwise the
        // caller's values unchanged.
        EngineBackupCategoryItemEvent event = new EngineBackupCategoryItemEvent(
                12, successCount, failCount);
        try {
            if (remoteListener != null) {
                remoteListener.addListener(event);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public synchronized void onBatchItems(int dataType, int totalCount,
            List<? extends TransferItem> items) {
        // An existing entry keeps its counts and only gets state 3 and the new total; a new entry
        // starts with that total and state 3.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(3);
            state.setTotalCount(totalCount);
        } else {
            // The new TransferStats receives this dispatcher as its constructor argument.
            state = new TransferStats(this);
            state.setTotalCount(totalCount);
            state.setState(3);
            categoryStates.put(dataType, state);
        }

        if (observer != null) {
            // Items are submitted with false here, while onStopItems and onRetryItems submit with
            // true.
            observer.submitTasks(false, dataType, items);
        }
    }

    @Override
    public void onBatchSize(int dataType, int fileCount,
            long totalSize) {
        if (observer != null) {
            // The batch-size callback schedules with true, onSizeUpdate with false; both pass the
            // file count and total size.
            observer.scheduleTask(true, dataType, fileCount, totalSize);
        }
    }

    @Override
    public synchronized void onRetry(int dataType, int totalCount) {
        // Unlike onBatchItems, this sets or creates only the total and leaves the state as it was,
        // or its default for a new entry.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setTotalCount(totalCount);
        } else {
            state = new TransferStats(this);
            state.setTotalCount(totalCount);
            categoryStates.put(dataType, state);
        }
    }

    @Override
    public void onRetryItems(int dataType, int totalCount, List<? extends TransferItem> items) {
        // Delegating to onStopItems means retried items get state 3 and are submitted with true.
        onStopItems(dataType, totalCount, items);
    }

    @Override
    public void onSizeUpdate(int dataType, int fileCount, long totalSize) {
        if (observer != null) {
            observer.scheduleTask(false, dataType, fileCount, totalSize);
        }
    }

    @Override
    public void onCount(int dataType, int totalCount, int failCount) {
        if (remoteListener != null) {
            // Category end events for cloud delete carry the total and failure counts straight
            // from the engine.
            EngineCloudDeleteCategoryEndEvent event = new EngineCloudDeleteCategoryEndEvent(
                    dataType, totalCount, failCount);
            try {
                remoteListener.addCallbackC(event);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onPathsChanged(int dataType, int deletedCount,
            List<String> failedPaths, List<String> deletedPaths) {
        if (remoteListener != null) {
            EngineCloudDeleteCategoryItemEvent event = new EngineCloudDeleteCategoryItemEvent(
                    dataType);
            // The counts in the event are taken from the list sizes, and the success count from
            // deletedCount.
            event.setSkipCount(failedPaths.size());
            event.setFailCount(deletedPaths.size());
            event.setFailedPaths(failedPaths);
            event.setDeletedPaths(deletedPaths);
            event.setSuccessCount(deletedCount);
            try {
                remoteListener.addCallbackC(event);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 发布进度。
     */
    private void publishProgress(int newProgress) {
        // Progress is stored before the remote call, so getProgress reflects it even when no
        // listener is set or the call fails.
        progress = newProgress;
        if (remoteListener != null) {
            try {
                // startById carries the progress value to the remote side.
                remoteListener.startById(newProgress);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public synchronized void onStopItems(int dataType, int totalCount, List<? extends TransferItem> items) {
        // Same as onBatchItems except that items are submitted with true.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            state.setState(3);
            state.setTotalCount(totalCount);
        } else {
            state = new TransferStats(this);
            state.setTotalCount(totalCount);
            state.setState(3);
            categoryStates.put(dataType, state);
        }

        if (observer != null) {
            observer.submitTasks(true, dataType, items);
        }
    }

    @Override
    public void onItemsAdded(int dataType, int totalCount, List<? extends TransferItem> items) {
        // New items are handled exactly like a batch list, including submitTasks with false.
        onBatchItems(dataType, totalCount, items);
    }

    /**
     * 填充分类信息。
     */
    public int fillCategoryInfo(int dataType, CategoryInfo info) {
        int totalCount = 0;
        // Copies the six stored values into info; a missing entry fills zeros and status 0 instead
        // of leaving info untouched.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            info.setTotalCount(state.getTotalCount());
            info.setSucceedCount(state.getSucceedCount());
            info.setFailedCount(state.getFailedCount());
            info.setSucceedSize(state.getSucceedSize());
            info.setFailedSize(state.getFailedSize());
            info.setStatus(state.getState());
        } else {
            info.setTotalCount(0L);
            info.setSucceedCount(0L);
            info.setFailedCount(0L);
            info.setSucceedSize(0L);
            info.setFailedSize(0L);
            info.setStatus(0);
        }
        return totalCount;
    }

    /**
     * 填充总分类信息。
     */
    public int fillTotalCategoryInfo(CategoryInfo info) {
        // The total reads the entry stored under key 15.
        return fillCategoryInfoFor(15, info);
    }

    /**
     * 为指定分类填充信息。
     */
    public int fillCategoryInfoFor(int dataType, CategoryInfo info) {
        int totalCount = 0;
        // The same copy as fillCategoryInfo, including zeros for a category with no entry.
        TransferStats state = categoryStates.get(dataType);
        if (state != null) {
            info.setTotalCount(state.getTotalCount());
            info.setSucceedCount(state.getSucceedCount());
            info.setFailedCount(state.getFailedCount());
            info.setSucceedSize(state.getSucceedSize());
            info.setFailedSize(state.getFailedSize());
            info.setStatus(state.getState());
        } else {
            info.setTotalCount(0L);
            info.setSucceedCount(0L);
            info.setFailedCount(0L);
            info.setSucceedSize(0L);
            info.setFailedSize(0L);
            info.setStatus(0);
        }
        return totalCount;
    }

    /**
     * 启用远程分类。
     */
    public void enableRemoteCategory(int dataType) {
        if (remoteListener != null) {
            try {
                // setPairA gets 15 as its first argument and the category as its second.
                remoteListener.setPairA(15, dataType);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 禁用远程分类。
     */
    public void disableRemoteCategory(int dataType) {
        if (remoteListener != null) {
            try {
                // setPairB mirrors enableRemoteCategory with the same key 15.
                remoteListener.setPairB(15, dataType);
            } catch (RemoteException e) {
            }
        }
    }
}
