/*
 * Tracks backup tasks and their history for the ITaskManager binder interface and for engine
 * callbacks through TaskController. It keeps an in-memory list of TaskDetail objects and an id
 * index over those same objects, and mirrors both in the task, sub-item and history DAOs. Each
 * start method first checks that the engine is idle and resets the mode flags under the lock, then
 * hands the work to KBackupEngine. The engine then reports back through addTask, addSubItems,
 * confirmTask, finishTask and applyRetry. start() must run before queries see stored data, and
 * stopAll or a cancel sets isStopped, which makes later progress callbacks return -1.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.InfocReporter;
import com.drarivik.kbackup.aidl.ITaskManager;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.TaskSubItemDetail;
import com.drarivik.kbackup.db.HistoryDao;
import com.drarivik.kbackup.db.SubItemDao;
import com.drarivik.kbackup.db.TaskDao;
import com.drarivik.kbackup.db.TaskProgress;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.ErrorCodes;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 任务管理
 */
public class KTaskManager extends ITaskManager.Stub implements TaskController {
    private Context context;
    /**
     * Guards start() so that stored tasks and history load only once, until stop() clears the flag
     * again.
     */
    private boolean initialized;

    private KBackupEngine engine;
    /**
     * Reentrant, because locked methods call helpers that take the lock again: finishTask calls
     * removeTaskById, and start calls rebuildTaskMap.
     */
    private Lock lock;
    /**
     * Id index over the same objects held in taskDetails, so every add or remove must touch both
     * collections.
     */
    private android.support.v4.util.LongSparseArray<TaskDetail> taskMap;
    private List<TaskDetail> taskDetails;
    private List<TaskHistoryItem> historyItems;
    /**
     * Set from the first stored task's mode or by the start methods. It picks sub-item status 3 or
     * 2 on confirm, and auto or manual result recording in applyRetry.
     */
    private boolean autoStartFlag;
    /**
     * True only after startTaskInternal, while every other start path sets it false; isPaused
     * reports it.
     */
    private boolean isBackupMode;
    /**
     * Reported by isLoading. It is true from construction and while start() loads, false once
     * loading ends, and true again after clearAll.
     */
    private boolean ready;
    /**
     * Set by startScanInternal and cleared by the other start paths; while true, applyRetry
     * schedules no retry.
     */
    private boolean isCancelling;
    /**
     * Set by stopAll and cancelByType and cleared by every start path; while set, addTask and the
     * confirm and finish callbacks return -1.
     */
    private boolean isStopped = false;

    private HistoryDao historyDao;
    private TaskDao taskDao;
    private SubItemDao subItemDao;
    private KTaskAutoRetryHelper autoRetryHelper;

    /**
     * ready starts true, so isLoading reports loading until start() has finished reading the
     * database.
     */
    public KTaskManager(Context context, KBackupEngine engine) {
        this.engine = engine;
        this.context = context;
        initialized = false;
        lock = new ReentrantLock();
        taskMap = new android.support.v4.util.LongSparseArray<TaskDetail>();
        taskDetails = new ArrayList<TaskDetail>();
        historyItems = new ArrayList<TaskHistoryItem>();
        historyDao = new HistoryDao(context);
        taskDao = new TaskDao(context);
        subItemDao = new SubItemDao(context);
        autoRetryHelper = new KTaskAutoRetryHelper();
        ready = true;
    }

    /**
     * 初始化
     * @return
     */
    public int start() {
        // DAO failures are swallowed. If loadAll throws, the lists keep their earlier contents,
        // which are empty after construction.
        if (!initialized) {
            ready = true;
            lock.lock();
            try {
                taskDao.init();
                taskDetails = taskDao.loadAll();
                historyItems = historyDao.loadAll();
            } catch (Exception e) {
            }

            // Rebuilds the index after loading, so it refers to the freshly loaded objects rather
            // than the old ones.
            rebuildTaskMap();
            // True when there are no tasks or the first task's mode is not 2. A first task created
            // with isDuration false gets mode 2, so the flag becomes false.
            autoStartFlag = isFirstTaskPending();
            isBackupMode = false;
            lock.unlock();
            // The retry helper is attached only after the lock is released and the task state is
            // in place.
            autoRetryHelper.attach(this);
            ready = false;
            initialized = true;

            // A stored last result whose base code counts as terminal (see isTerminalState)
            // schedules a retry as soon as loading ends.
            int resultCode = autoRetryHelper.getLastResult();
            if (isTerminalState(resultCode)) {
                autoRetryHelper.scheduleRetry();
            }
        }
        return 0;
    }

    /**
     * 重置
     * @return
     */
    public int stop() {
        // clearAll empties only the in-memory lists and sets ready back to true, so stored rows
        // survive and are reloaded by the next start().
        clearAll();
        autoRetryHelper.cancelRetry();
        autoRetryHelper.release();
        initialized = false;
        return 0;
    }
    
    /**
     * 设置status
     */
    public void setReady(boolean ready) {
        // Lets a caller set the loading flag that isLoading reports.
        if (ready) {
            this.ready = true;
        } else {
            this.ready = false;
        }
    }

    /**
     * Touches no DAO, unlike clearTasks, which also empties the task and sub-item tables.
     */
    public int clearAll() {
        ready = true;
        taskMap.clear();
        taskDetails.clear();
        historyItems.clear();
        return 0;
    }

    /**
     * Builds a new index rather than clearing the old one. When ids repeat, for example several -1
     * ids from failed inserts, the later task replaces the earlier one under that key.
     */
    private void rebuildTaskMap() {
        if (taskDetails != null) {
            lock.lock();
            taskMap = new android.support.v4.util.LongSparseArray<TaskDetail>();
            
            for (TaskDetail taskDetail:taskDetails) {
                taskMap.put(taskDetail.getId(), taskDetail);
            }
            lock.unlock();
        }
    }

    /**
     * An empty or null list counts as pending, so a fresh install starts with autoStartFlag true.
     */
    private boolean isFirstTaskPending() {
        boolean isPending;
        if (!CollectionUtils.isEmpty(taskDetails)) {
            lock.lock();
            TaskDetail frontDetail = taskDetails.get(0);
            isPending = (frontDetail == null) || (2 != frontDetail.getMode());
            lock.unlock();
        } else {
            isPending = true;
        }
        return isPending;
    }

    /**
     * Returns false whenever the engine reports running or pending. A RemoteException falls
     * through to the list scan. In scan mode only category 15 tasks count, and a queue state of
     * STATUS_PENDING_CONFIRM also counts as active.
     */
    public boolean hasActiveTask(boolean isScan) {
        try {
            if (engine.isRunning()) {
                return false;
            }
            
            if (engine.isPending()) {
                return false;
            }
        } catch (RemoteException e) {
        }
        
        boolean res = false;
        lock.lock();
        if (!CollectionUtils.isEmpty(taskDetails)) {
            for (TaskDetail task:taskDetails) {
                if (isScan && task.getCategoryId() != 15) {
                    // 扫描模式下只看分类15的任务
                    continue;
                }

                if (TaskDetail.STATUS_PENDING == task.getQueueState() ||
                    TaskDetail.STATUS_FAILED == task.getStatus() ||
                    (isScan && TaskDetail.STATUS_PENDING_CONFIRM == task.getQueueState())) {
                    res = true;
                    break;
                }
            }
        }
        
        lock.unlock();
        return res;
    }

    @Override
    public boolean isLoading() throws RemoteException {
        // Returns the ready flag, so true means loading is still in progress.
        return ready;
    }

    @Override
    public int getTaskCount(boolean all) throws RemoteException {
        // true: 全部任务数量, false: 未失败的任务数量
        int taskCount = 0;
        try {
            // Any exception while counting yields 0.
            taskCount = countTasks(all);
        } catch (Exception e) {
        }

        return taskCount;
    }

    /**
     * Returns 0 for a null list. With all=false, tasks whose status is STATUS_FAILED are skipped:
     * for three tasks with one failed, all=true gives 3 and all=false gives 2.
     */
    private int countTasks(boolean all) {
        int count = 0;
        lock.lock();

        if (taskDetails != null) {
            if (all) {
                count = taskDetails.size();
            } else {
                for (TaskDetail taskDetail:taskDetails) {
                    if (TaskDetail.STATUS_FAILED != taskDetail.getStatus()) {
                        ++count;
                    }
                }
            }
        }

        lock.unlock();
        return count;
    }

    /**
     * 判断当前状态
     */
    @Override
    public int getState() throws RemoteException {
        // The checks run in priority order. A busy engine gives 1, and any unfailed task gives 2.
        // When only failed tasks remain, the result is 4 while the retry helper is retrying and 3
        // otherwise, and no tasks at all gives 0. Example: two failed tasks with no retry running
        // give 3.
        if (isEngineBusy()) {
            return 1;
        } else if (countTasks(false) > 0) {
            return 2;
        } else if (countTasks(true) > 0) {
            return isAutoRetryRunning() ? 4 : 3;
        }

        return 0;
    }

    /**
     * A RemoteException is printed and treated as not busy, so the start methods go ahead.
     */
    private boolean isEngineBusy() {
        try {
            if (engine.isRunning()) {
                return true;
            }
            
            if (engine.isPending()) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isAutoRetryRunning() {
        return autoRetryHelper.isRetrying();
    }
    
    /**
     * 获取任务列表
     */
    @Override
    public List<TaskDetail> getTasks(int type, int subType) throws RemoteException {
        // If getRange throws, null is returned. Otherwise the returned tasks get size and progress
        // figures from the sub-item table before the lock is released.
        lock.lock();
        List<TaskDetail> details = null;

        try {
            details = CollectionUtils.getRange(taskDetails, type, subType);
        } catch (Exception e) {

        }

        if (details != null) {
            fillProgress(details);
        }

        lock.unlock();
        return details;
    }

    /**
     * 补齐进度
     * @param details
     */
    private void fillProgress(List<TaskDetail> details) {
        // Only tasks flagged by addSubItems are filled. Progress is doneSize divided by totalSize
        // as a float, so 50 of 200 gives 0.25. If the DAO throws, the task keeps its earlier
        // figures.
        for (TaskDetail detail: details) {
            if (detail.hasSubItems()) {
                TaskProgress progress = null;
                try {
                    progress = subItemDao.getProgress(detail.getId());
                } catch (Exception e) {

                }

                if (progress != null) {
                    detail.setTotalSize(progress.totalSize);
                    detail.setDoneSize(progress.doneSize);
                    detail.setProgress(progress.doneSize / ((float)progress.totalSize));
                }
            }
        }
    }

    /**
     * Reads the task table rather than the in-memory list, and returns null if the query throws.
     */
    public List<TaskDetail> getTasksByType(int taskType) {
        lock.lock();

        List<TaskDetail> taskDetailList = null;
        try {
            taskDetailList = taskDao.queryByType(taskType);
        } catch (Exception e) {

        }

        lock.unlock();
        return taskDetailList;
    }

    /**
     * Returns null when the sub-item query throws.
     */
    public List<TaskSubItemDetail> getSubItems(long taskId) {
        lock.lock();
        List<TaskSubItemDetail> itemDetails = null;
        try {
            itemDetails = subItemDao.queryByTask(taskId);
        } catch (Exception e) {

        }
        lock.unlock();
        return itemDetails == null ? null : itemDetails;
    }

    public int resumeTasks() {
        // Returns -1 when the engine reports occupied, running or pending.
        if (isEngineTaskRunning() || isEngineBusy()) {
            return -1;
        }
        
        isStopped = false;
        // When unfailed tasks remain, the method returns 0 and leaves the engine alone. Only a
        // queue with no unfailed tasks is reset, cleared in memory and in the tables, and
        // restarted.
        if (countTasks(false) > 0) {
            // 队列中仍有未失败的任务
        } else {
            // 队列中没有未失败的任务, 清除重来
            lock.lock();
            isBackupMode = false;
            isCancelling = false;
            autoStartFlag = true;
            lock.unlock();

            clearTasks();
            engine.restart();
        }

        return 0;
    }

    private boolean isEngineTaskRunning() {
        boolean isRunning = false;
        try {
            isRunning = engine.isOccupied();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    @Override
    public int startForIds(long[] categoryIds, boolean useConfirmation, boolean wifiOnly, boolean deleteAfterBackup)
            throws RemoteException {
        // Returns -1 when the engine is busy. It also returns 0 without starting anything while
        // unfailed tasks remain, but the pending retry is cancelled first in both of those cases.
        int resultCode = 0;
        if (isEngineBusy()) {
            return -1;
        }
        
        isStopped = false;
        autoRetryHelper.cancelRetry();
        if (countTasks(false) > 0) {
            // 队列中仍有未失败的任务
            return resultCode;
        }

        // A queue holding only failed tasks is cleared before the new run, so old failures do not
        // mix with the new tasks.
        if (countTasks(true) > 0) {
            // 任务队列中进行过的任务, 先清除
            InfocReporter.getInstance().report((byte) 5);
            clearTasks();
        }

        lock.lock();
        isBackupMode = false;
        isCancelling = false;
        autoStartFlag = true;
        lock.unlock();
        
        // The engine is called after the lock is released, since it may call back into addTask,
        // which takes the lock.
        engine.startForIds(categoryIds, useConfirmation, wifiOnly, deleteAfterBackup);

        return resultCode;
    }

    @Override
    public int startNewRound(boolean isDuration, boolean willRemember) throws RemoteException {
        // Uses the same gate as startForIds: busy gives -1, and unfailed tasks remaining give 0
        // without starting.
        int resultCode = 0;
        if (isEngineBusy()) {
            return -1;
        }
        
        isStopped = false;
        autoRetryHelper.cancelRetry();
        if (countTasks(false) > 0) {
            // 队列中仍有未失败的任务
            return resultCode;
        }

        if (countTasks(true) > 0) {
            // 任务队列中进行过的任务, 先清除
            InfocReporter.getInstance().report((byte) 5);
            clearTasks();
        }

        lock.lock();
        isBackupMode = false;
        isCancelling = false;
        // isDuration becomes autoStartFlag, which later selects startAuto or startWithMode(1, ...)
        // and decides sub-item statuses on confirm.
        if (isDuration) {
            autoStartFlag = true;
        } else {
            autoStartFlag = false;
        }
        lock.unlock();
        if (autoStartFlag) {
            engine.startAuto(willRemember);
        } else {
            engine.startWithMode(1, willRemember);
        }

        return resultCode;
    }

    @Override
    public int startTask(boolean isDuration) throws RemoteException {
        return startTaskInternal(false, isDuration);
    }

    /**
     * Does not check the queue. It passes the stored autoStartFlag as the engine's duration
     * argument next to the caller's isDuration, and returns the engine's result code.
     */
    public int startTaskInternal(boolean isExecutionQueued, boolean isDuration) {
        int resultCode = 0;
        if (isEngineBusy()) {
            return -1;
        }
        
        isStopped = false;
        autoRetryHelper.cancelRetry();
        lock.lock();
        boolean duration = autoStartFlag;
        // Marks backup mode, which isPaused reports, and clears isCancelling so that applyRetry
        // may schedule retries for this run.
        isBackupMode = true;
        isCancelling = false;
        lock.unlock();
        
        resultCode = engine.startBackup(isExecutionQueued, duration, isDuration);
        
        return resultCode;
    }

    @Override
    public int startScan(boolean isDuration) throws RemoteException {
        return startScanInternal(false, isDuration);
    }

    /**
     * Unlike the other start paths, this one leaves any scheduled retry in place.
     */
    public int startScanInternal(boolean isExecutionQueued, boolean isDuration) {
        int resultCode;

        if (isEngineBusy()) {
            return -1;
        }
        
        isStopped = false;
        lock.lock();
        boolean duration = autoStartFlag;
        isBackupMode = false;
        // With isCancelling true, applyRetry records results but schedules no retry for the scan.
        isCancelling = true;
        lock.unlock();

        resultCode = engine.startScan(isExecutionQueued, duration, isDuration);
        
        return resultCode;
    }

    @Override
    public int stopAll() throws RemoteException {
        // isStopped is set before the engine stops, so callbacks that arrive during shutdown are
        // rejected. History is kept, while tasks and sub-items are cleared in memory and in the
        // tables.
        isStopped = true;
        engine.stopAll();
        autoRetryHelper.cancelRetry();
        autoRetryHelper.reset();
        clearTasks();
        return 0;
    }

    /**
     * Memory is cleared even if a table clear throws. In that case the stored rows come back on
     * the next start().
     */
    public void clearTasks() {
        lock.lock();
        if (taskDetails != null) {
            taskDetails.clear();
        }

        if (taskMap != null) {
            taskMap.clear();
        }

        try {
            taskDao.clear();
            subItemDao.clear();
        } catch (Exception e) {

        }

        lock.unlock();
    }

    /**
     * If the table clear throws, the rows remain and the next start() loads them again.
     */
    public void clearHistory() {
        if (historyItems != null) {
            historyItems.clear();
        }

        try {
            historyDao.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public int cancelCurrent() throws RemoteException {
        return cancelByType(0);
    }

    /**
     * Type 1 maps to STATUS_PENDING, type 2 to STATUS_PENDING_CONFIRM, and any other value,
     * including 0 from cancelCurrent, to STATUS_CANCELED. Only tasks whose status is still
     * STATUS_NEW are rewritten, in memory and in the table, before the engine's cancel result is
     * returned.
     */
    public int cancelByType(int type) {
        isStopped = true;
        int taskType = TaskDetail.STATUS_CANCELED;
        switch (type) {
        case 1:
            taskType = TaskDetail.STATUS_PENDING;
            break;

        case 2:
            taskType = TaskDetail.STATUS_PENDING_CONFIRM;
            break;
        }

        setTypeStatus(taskType);
        try {
            taskDao.updateNewStatus(taskType);
        } catch (Exception e) {
        }

        return engine.cancel(type);
    }

    /**
     * Returns -1 after a stop. Otherwise it returns the id from the table insert, which is -1 if
     * the insert threw; such a task is still added to the list and the index.
     */
    public long addTask(int catId, String categoryName, int itemsCount, long totalSize, boolean isDuration) {
        long taskId = -1;
        if (isStopped) {
           return taskId;
        }
        lock.lock();

        TaskDetail taskDetail = createTaskDetail(catId, categoryName, itemsCount, totalSize, isDuration);
        taskId = taskDetail.getId();
        taskMap.put(taskId, taskDetail);
        taskDetails.add(taskDetail);

        lock.unlock();
        return taskId;
    }

    private TaskDetail createTaskDetail(int catId,
                                        String categoryName,
                                        int itemsCount, long totalSize, boolean isDuration) {
        TaskDetail taskDetail = new TaskDetail();
        taskDetail.setCategoryId(catId);
        taskDetail.setName(categoryName);
        // Mode 1 marks a duration task and 2 any other. isFirstTaskPending compares against 2.
        taskDetail.setMode(isDuration ? 1 : 2);
        // Both type and status start as STATUS_NEW, and that status is the one cancelByType
        // rewrites.
        taskDetail.setType(TaskDetail.STATUS_NEW);
        taskDetail.setStatus(TaskDetail.STATUS_NEW);
        taskDetail.setTotalSize(totalSize);
        taskDetail.setItemCount(itemsCount);
        long taskId = -1;
        try {
            taskId = taskDao.insert(taskDetail);
        } catch (Exception e) {
        }

        taskDetail.setId(taskId);
        return taskDetail;
    }

    /**
     * Sub-items are stored only when the parent id is in the index. The flag set here makes
     * fillProgress read their progress. The returned value is false on every path.
     */
    public boolean addSubItems(long taskId, List<TaskSubItemDetail> subItemDetails) {
        boolean result = false;
        lock.lock();
        TaskDetail parentTaskDetail = taskMap.get(taskId);

        if (parentTaskDetail != null) {
            parentTaskDetail.setHasSubItems(true);
            try {
                subItemDao.insertAll(subItemDetails);
            } catch (Exception e) {

            }
        }
        lock.unlock();

        return result;
    }

    /**
     * Writes only the sub-item table. The in-memory name is unchanged, so findTask and
     * findTaskIdByName still match the old name.
     */
    public void updateTaskName(long taskId, String newName) {
        lock.lock();
        try {
            subItemDao.updateName(taskId, newName);
        } catch (Exception e) {
        }
        lock.unlock();
    }

    /**
     * Callers hold the lock, and an unknown id is ignored.
     */
    private void setTaskType(long taskId, int type) {
        TaskDetail taskDetail = taskMap.get(taskId);
        if (taskDetail != null) {
            taskDetail.setType(type);
        }
    }

    /**
     * Changes only the in-memory object; callers write the table themselves.
     */
    private void setTaskStatus(long taskId, int status) {
        TaskDetail taskDetail = taskMap.get(taskId);
        if (taskDetail != null) {
            taskDetail.setStatus(status);
        }
    }

    /**
     * Every task whose current status equals the first argument takes the new status.
     * setTypeStatus(STATUS_CANCELED), for example, turns every STATUS_NEW task into a canceled
     * one.
     */
    private void updateTypeStatus(int catId, int status) {

        if (taskDetails != null) {
            lock.lock();
            for (TaskDetail taskDetail:taskDetails) {
                if (catId == taskDetail.getStatus()) {
                    taskDetail.setStatus(status);
                }
            }
            lock.unlock();
        }
    }

    private void setTypeStatus(int status) {
        updateTypeStatus(TaskDetail.STATUS_NEW, status);
    }

    /**
     * Returns -1 when no task matches both category and name.
     */
    public long findTaskId(int catId, String categoryName) {
        long taskId = -1;
        TaskDetail taskDetail = findTask(catId, categoryName);
        if (taskDetail != null) {
            taskId = taskDetail.getId();
        }

        return taskId;
    }

    /**
     * Returns the first match in list order. categoryName must not be null, because equals is
     * called on it.
     */
    private TaskDetail findTask(int catId, String categoryName) {
        TaskDetail taskDetail = null;
        lock.lock();
        for (int i = 0; i < taskDetails.size(); ++i) {
            TaskDetail tempDetail = taskDetails.get(i);
            if (catId == tempDetail.getCategoryId() && categoryName.equals(tempDetail.getName())) {
                taskDetail = tempDetail;
                break;
            }
        }
        lock.unlock();

        return taskDetail;
    }

    /**
     * Queries the task table, taking duration tasks only when isDuration is set, and collects the
     * paths of sub-items whose status is not 4. If the task query throws, an empty list is
     * returned.
     */
    public List<String> getSubItemPaths(int categoryId, boolean isDuration) {
        List<String> fileList = null;
        fileList = new ArrayList<String>();
        lock.lock();
        List<TaskDetail> allTasks = new ArrayList<TaskDetail>();
        List<TaskSubItemDetail> subItemDetails = null;
        try {
            allTasks = isDuration ? 
                    taskDao.queryDurationByCategory(categoryId):
                        taskDao.queryByCategory(categoryId);
        } catch (Exception e) {

        }

        for (TaskDetail taskDetail:allTasks) {
            try {
                subItemDetails = subItemDao.loadByTask(taskDetail.getId());
            } catch (Exception e) {

            }

            if (subItemDetails != null) {
                for (TaskSubItemDetail subItemDetail:subItemDetails) {
                    if (subItemDetail.getStatus() != 4) {
                        fileList.add(subItemDetail.getPath());
                    }
                }
            }
        }

        lock.unlock();

        return fileList;
    }

    /**
     * Works like getSubItemPaths, but over the failed tasks of the category.
     */
    public List<String> getFailedPaths(int categoryId) {
        List<String> fileList = null;
        fileList = new ArrayList<String>();
        lock.lock();
        List<TaskDetail> allTasks = new ArrayList<TaskDetail>();
        List<TaskSubItemDetail> subItemDetails = null;
        try {
            allTasks = taskDao.queryFailedByCategory(categoryId);
        } catch (Exception e) {

        }

        for (TaskDetail taskDetail:allTasks) {
            try {
                subItemDetails = subItemDao.loadByTask(taskDetail.getId());
            } catch (Exception e) {

            }

            if (subItemDetails != null) {
                for (TaskSubItemDetail subItemDetail:subItemDetails) {
                    if (subItemDetail.getStatus() != 4) {
                        fileList.add(subItemDetail.getPath());
                    }
                }
            }
        }

        lock.unlock();

        return fileList;
    }

    /**
     * sizes[0] sums successSize and sizes[1] sums totalSize over the category's tasks. Tasks at
     * 30/100 and 70/200 give {100, 300}.
     */
    public long[] getSizes(int categoryId, boolean isDuration) {
        long[] sizes = new long[2];

        lock.lock();
        List<TaskDetail> allTasks = new ArrayList<TaskDetail>();
        TaskProgress progress = null;
        try {
            allTasks = isDuration ? 
                    taskDao.queryDurationByCategory(categoryId):
                        taskDao.queryByCategory(categoryId);
        } catch (Exception e) {

        }

        for (TaskDetail taskDetail : allTasks) {
            try {
                progress = subItemDao.getProgress(taskDetail.getId());
            } catch (Exception e) {

            }

            if (progress != null) {
                sizes[0] += (long) progress.successSize;
                sizes[1] += progress.totalSize;
            }
        }

        lock.unlock();

        return sizes;
    }

    /**
     * Gives the same two sums as getSizes, but over the failed tasks of the category.
     */
    public long[] getFailedSizes(int categoryId) {
        long[] sizes = new long[2];

        lock.lock();
        List<TaskDetail> allTasks = new ArrayList<TaskDetail>();
        TaskProgress progress = null;
        try {
            allTasks = taskDao.queryFailedByCategory(categoryId);
        } catch (Exception e) {

        }

        for (TaskDetail taskDetail : allTasks) {
            try {
                progress = subItemDao.getProgress(taskDetail.getId());
            } catch (Exception e) {

            }

            if (progress != null) {
                sizes[0] += (long) progress.successSize;
                sizes[1] += progress.totalSize;
            }
        }
        lock.unlock();

        return sizes;
    }

    /**
     * Deletes from the index and both tables even when the id is not in the list. The result is
     * true only when a list entry was removed.
     */
    public boolean removeTask(long taskId) {
        boolean result = false;
        lock.lock();

        for (int i = 0; i < taskDetails.size(); ++i) {
            if (taskId == taskDetails.get(i).getId()) {
                taskDetails.remove(i);
                result = true;
                break;
            }
        }

        taskMap.delete(taskId);
        try {
            taskDao.delete(taskId);
            subItemDao.delete(taskId);
        } catch (Exception e) {
        }

        lock.unlock();
        return result;
    }

    /**
     * Returns -1 when nothing matches. name must not be null.
     */
    public long findTaskIdByName(int catId, String name) {
        long taskId = -1;

        lock.lock();

        for (TaskDetail detail : taskDetails) {
            if (catId == detail.getCategoryId() && name.equals(detail.getName())) {
                taskId = detail.getId();
                break;
            }
        }

        lock.unlock();

        return taskId;
    }

    /**
     * 历史记录总数
     */
    @Override
    public int getHistoryCount() {
        // Counts rows in the history table rather than the in-memory list, and gives 0 if the
        // count throws.
        int count = 0;

        try {
            count = historyDao.count();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * 获取历史记录列表
     */
    @Override
    public List<TaskHistoryItem> getHistoryItems(int offset, int count) throws RemoteException {
        // Pages through the in-memory list, which is newest first because addHistoryEntry inserts
        // at index 0.
        lock.lock();
        List<TaskHistoryItem> items = CollectionUtils.getRange(historyItems, offset, count);
        lock.unlock();

        return items;
    }

    /**
     * 删除历史记录
     */
    @Override
    public boolean deleteHistory(List taskIdsList) throws RemoteException {
        // Entries leave memory only when the table delete reports success, so a failed delete
        // leaves both sides unchanged.
        boolean result = false;

        lock.lock();
        try {
            result = historyDao.delete(taskIdsList);
        } catch (Exception e) {
        }

        if (result) {
            removeHistoryItems(taskIdsList);
        }

        lock.unlock();
        return result;
    }

    private void removeHistoryItems(List<Long> taskIdsList) {
        if (!CollectionUtils.isEmpty(historyItems) && !CollectionUtils.isEmpty(taskIdsList)) {
            Iterator<TaskHistoryItem> itemIterator = historyItems.iterator();
            while (itemIterator.hasNext()) {
                TaskHistoryItem item = itemIterator.next();
                if (taskIdsList.contains(item.getId())) {
                    itemIterator.remove();
                }
            }
        }
    }

    public int getResultCode() {
        return 0;
    }

    /**
     * Returns -1 after a stop. Otherwise it marks the task confirmed in memory and in the table,
     * and sets its sub-items to 3 when autoStartFlag is set and to 2 otherwise.
     */
    public int confirmTask(long taskId) {
        if (isStopped) {
            return -1;
        }
        
        lock.lock();

        try {
            setTaskStatus(taskId, TaskDetail.STATUS_CONFIRMED);
            taskDao.updateStatus(taskId, TaskDetail.STATUS_CONFIRMED);
            if (autoStartFlag) {
                subItemDao.updateStatus(taskId, 3);
            } else {
                subItemDao.updateStatus(taskId, 2);
            }
        } catch (Exception e) {

        }

        lock.unlock();
        return 0;
    }

    /**
     * Applies the same sub-item status choice as confirmTask but leaves the task's own status
     * untouched.
     */
    public int markTaskDone(long taskId) {
        if (isStopped) {
            return -1;
        }
        lock.lock();

        try {
            if (autoStartFlag) {
                subItemDao.updateStatus(taskId, 3);
            } else {
                subItemDao.updateStatus(taskId, 2);
            }
        } catch (Exception e) {

        }

        lock.unlock();

        return 0;
    }

    public int setTaskListener(long taskId, TaskListener l) {
        lock.lock();

        try {
            subItemDao.setListener(taskId, l);
        } catch (Exception e) {
        }

        lock.unlock();
        return 0;
    }

    public int setTaskFiles(long taskId, String[] files, int offset) {
        lock.lock();

        try {
            subItemDao.updateFiles(taskId, files, offset);
        } catch (Exception e) {
        }

        lock.unlock();
        return 0;
    }

    /**
     * Rejected only when stopped and the flag is negative. Flag 0 sets sub-item status 4 and any
     * other value sets 5. Status 4 items are left out by getSubItemPaths and summed by
     * buildHistoryItem.
     */
    public int setTaskFlag(long taskId, int flag) {
        if (isStopped && flag < 0) {
            return -1;
        }
        lock.lock();

        try {
            if (flag == 0) {
                subItemDao.updateStatus(taskId, 4);
            } else {
                subItemDao.updateStatus(taskId, 5);
            }
        } catch (Exception e) {

        }

        lock.unlock();
        return 0;
    }

    /**
     * Deletes stored rows only, and the in-memory list keeps the category's tasks. A DAO exception
     * reaches the caller, but finally still releases the lock.
     */
    public void clearType(int catId) {
        lock.lock();
        try {
            taskDao.deleteByCategory(catId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A DAO exception here reaches the caller after the in-memory status has already changed.
     */
    public void setTaskStateAndType(long taskId, int status) {
        lock.lock();
        try {
            setTaskStatus(taskId, status);
            taskDao.updateStatus(taskId, status);
        } finally {
            lock.unlock();
        }
    }

    public int finishTask(long taskId, int categoryId, int status, int errorDetail) {
        // After a stop, a negative errorDetail or a positive status is rejected with -1. Calls
        // with errorDetail 0 and status 0 or below still pass.
        if ((isStopped) && (errorDetail < 0 || (status > 0))) {
            return -1;
        }
        lock.lock();

        try {
            // On success the history entry is written before the task and sub-item rows are
            // deleted, because addHistoryEntry reads both tables. In the reverse order it would
            // find nothing and log instead.
            if (errorDetail == 0) {
                taskMap.delete(taskId);
                removeTaskById(taskId);
                addHistoryEntry(taskId, categoryId,  TaskDetail.STATUS_SUCCEEDED);
                taskDao.delete(taskId);
                subItemDao.delete(taskId);
            } else {
                // A failed task stays in memory and in the table, with type STATUS_FAILED and
                // status STATUS_FINISHED. That keeps it counted by countTasks(true), which is how
                // getState can report 3 or 4.
                setTaskType(taskId, TaskDetail.STATUS_FAILED);
                taskDao.updateType(taskId, TaskDetail.STATUS_FAILED);
                taskDao.updateStatus(taskId, TaskDetail.STATUS_FINISHED);
                addHistoryEntry(taskId, categoryId, TaskDetail.STATUS_FAILED);
                subItemDao.markStatus(taskId, 4);
            }
        } catch (Exception e) {
        }

        lock.unlock();
        return 0;
    }

    /**
     * Each result is recorded and saved. A retry is scheduled only for a nonzero terminal code
     * outside a scan, and an error code of exactly 8 also clears all tasks.
     */
    public int applyRetry(int errorCode) {
        if (autoStartFlag) {
            autoRetryHelper.recordAutoResult(errorCode);
        } else {
            autoRetryHelper.recordManualResult(errorCode);
        }

        autoRetryHelper.save();

        if (errorCode != 0 && !isCancelling && isTerminalState(errorCode)) {
            autoRetryHelper.reset();
            autoRetryHelper.scheduleRetry();
        }

        if (errorCode == 8) {
            clearTasks();
        }

        return 0;
    }

    /**
     * Reduces the code with ErrorCodes.getBaseCode and excludes base codes 0, 4, 8, 64, 1 and 512.
     * A base code of 2 is terminal, while 64 is not.
     */
    private static boolean isTerminalState(int errorCode) {
        int code = ErrorCodes.getBaseCode(errorCode);
        return (0 != code) &&
                (4 != code) &&
                (8 != code) &&
                (64 != code) &&
                (1 != code) &&
                (512 != code);
    }

    public boolean isPaused() {
        // True only after startTaskInternal.
        return isBackupMode;
    }

    public boolean isCancelling() {
        return isCancelling;
    }

    /**
     * Takes the lock again while finishTask already holds it, which the reentrant lock permits.
     * Only the first matching entry is removed.
     */
    private void removeTaskById(long taskId) {
        lock.lock();
        for (int i = 0; i < taskDetails.size(); ++i) {
            if (taskId == taskDetails.get(i).getId()) {
                taskDetails.remove(i);
                break;
            }
        }

        lock.unlock();
    }

    /**
     * Runs with the lock held. It returns silently for a failed task in a big-file category, and
     * logs and returns when the task row or its sub-items are missing.
     */
    private void addHistoryEntry(long taskId, int categoryId, int newStatus) {
        TaskDetail taskDetail = taskDao.query(taskId);

        if (taskDetail == null) {
            KLog.log(KLog.KLogFeature.alone, "KTaskManager:addTaskHistory. 任务对应项目为空:" + taskId);
            return;
        }

        if (CategoryIds.isBigFileCategory(taskDetail.getCategoryId())
                && newStatus == TaskDetail.STATUS_FAILED) {
            return;
        }

        List<TaskSubItemDetail> subItemDetailList = subItemDao.queryByTask(taskDetail.getId());
        if (CollectionUtils.isEmpty(subItemDetailList)) {
            KLog.log(KLog.KLogFeature.alone, "KTaskManager:addTaskHistory. 任务对应详细项目为空:" + taskDetail.getId());
            return;
        }

        TaskHistoryItem historyItem = buildHistoryItem(taskDetail, categoryId, subItemDetailList);

        if (historyItem != null) {
            // The id comes from the history insert, and the item is placed at the head of the
            // list.
            historyItem.setId(historyDao.insert(historyItem));
            historyItems.add(0, historyItem);
        }
    }

    /**
     * A big-file task needs exactly one sub-item, whose size and path make an entry with count 1.
     * For other tasks a zero newStatus yields no entry; otherwise the count is newStatus and the
     * size sums sub-items with status 4, so sizes 10, 20, 30 with statuses 4, 5, 4 give 40.
     */
    private TaskHistoryItem buildHistoryItem(TaskDetail taskDetail,
                                             int newStatus,
                                             List<TaskSubItemDetail> subItemDetailList) {
        TaskHistoryItem historyItem = new TaskHistoryItem();
        historyItem.setTime(System.currentTimeMillis());
        historyItem.setMode(taskDetail.getMode());
        historyItem.setCategoryId(taskDetail.getCategoryId());

        if (CategoryIds.isBigFileCategory(taskDetail.getCategoryId())) {
            // Big file task
            if (subItemDetailList.size() != 1) {
                KLog.log(KLog.KLogFeature.alone, "KTaskManager:addTaskHistory. 大文件任务对应详细项目数有误size:" + subItemDetailList.size());
                return null;
            }

            TaskSubItemDetail subItemDetail = subItemDetailList.get(0);
            long bigFileSize = subItemDetail.getSize();

            historyItem.setSize(bigFileSize);
            historyItem.setCount(1);
            historyItem.setPath(subItemDetail.getPath());

        } else {
            if (newStatus != 0) {
                long completeSize = 0;

                for (TaskSubItemDetail subItem:subItemDetailList) {
                    if (subItem.getStatus() == 4) {
                        completeSize += subItem.getSize();
                    }
                }

                historyItem.setCount(newStatus);
                historyItem.setSize(completeSize);
            } else {
                return null;
            }
        }

        return historyItem;
    }

    @Override
    public long getTotalSize() throws RemoteException {
        return computeTotalSize();
    }

    /**
     * Reads the total from the sub-item table and gives 0 if that read throws.
     */
    public long computeTotalSize() {
        long totalSize = 0;
        lock.lock();
        try {
            totalSize = subItemDao.getTotalSize();
        }
        catch (Exception e) {

        }
        lock.unlock();

        return totalSize;
    }

    @Override
    public boolean isDbIdle() throws RemoteException {
        boolean result;
        lock.lock();
        result = checkIdleInDb();
        lock.unlock();

        return result;
    }

    /**
     * returnCode starts at 1, so an exception counts as idle. Any code from the DAO other than 1
     * gives false.
     */
    private boolean checkIdleInDb() {
        boolean result = false;
        int returnCode = 1;

        try {
            returnCode = taskDao.getStateCode();
        } catch (Exception e) {

        }

        if (returnCode != 1) {
            return result;
        }
        return true;
    }

    @Override
    public boolean isDbComplete() throws RemoteException {
        boolean result;
        lock.lock();
        result = checkCompleteInDb();
        lock.unlock();

        return result;
    }

    /**
     * True only when the DAO reports 15 as the top category. An exception leaves -1, which gives
     * false.
     */
    private boolean checkCompleteInDb() {
        boolean result = false;
        int returnCode = -1;

        try {
            returnCode = taskDao.getTopCategoryId();
        } catch (Exception e) {

        }

        if (returnCode != 15) {
            return result;
        }

        return true;
    }

    /**
     * Scans the in-memory list for any task in category 15.
     */
    public boolean hasFailedTask() {
        boolean hasFailed = false;
        lock.lock();

        for (int i = 0; i < taskDetails.size(); ++i) {
            if (15 == taskDetails.get(i).getCategoryId()) {
                hasFailed = true;
                break;
            }
        }

        lock.unlock();
        return hasFailed;
    }

    @Override
    public boolean hasRetryableTask() throws RemoteException {
        boolean result = false;
        lock.lock();
        result = checkRetryableInDb();
        lock.unlock();

        return result;
    }

    /**
     * An exception from the DAO gives false.
     */
    private boolean checkRetryableInDb() {
        boolean result = false;

        try {
            result = taskDao.hasRetryable();
        } catch (Exception e) {

        }
        return result;
    }

    public boolean isSyncing() {
        // Returns autoStartFlag.
        return autoStartFlag;
    }

    @Override
    public int getEngineStatus() {
        return engine.getStatus();
    }
}
