/*
 * Keeps an in-memory list and id-indexed map of TaskDetail records that mirror rows in TaskDao,
 * with their sub-items in SubTaskDao and finished-task history in TaskHistoryDaoWrapper, and
 * exposes them through the TaskManagerStub methods. load() fills the list, map and history from
 * the database and starts the retry helper, and reset() undoes that. The start, schedule,
 * configure, pause and resume calls set the shared started, waiting, stopped and closed flags and
 * then hand work to BackupEngine. The engine reports progress back through addTask, addSubItems,
 * updateTask and the status setters. One ReentrantLock guards the list, map and history, and most
 * DAO calls swallow exceptions so callers get 0, -1, false or null instead.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.TaskManagerStub;
import com.drarivik.kbackup.aidl.TaskSubItemDetail;
import com.drarivik.kbackup.database.SubTaskDao;
import com.drarivik.kbackup.database.TaskDao;
import com.drarivik.kbackup.database.TaskHistoryDaoWrapper;
import com.drarivik.kbackup.database.TaskSizeSummary;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Passed to the retry helper as its TaskStateSource in load().
 */
public final class TaskManager extends TaskManagerStub implements TaskStateSource {
	private BackupEngine engine;
	private Context context;
	private TaskDao taskDao;
	private SubTaskDao subItemDao;
	private Lock lock;
	/**
	 * Holds the same TaskDetail objects as tasks, keyed by task id; addTask, removeTask,
	 * updateTask and clearTasks change both together.
	 */
	private LongSparseArray<TaskDetail> taskMap;
	private List<TaskDetail> tasks;
	private List<TaskHistoryItem> historyItems;
	/**
	 * Returned by isRunning. It is true from construction and during load, false once load
	 * finishes, and true again after reset or setReady(true).
	 */
	private boolean ready;
	/**
	 * load() derives this from the first task's category, and configureTask sets it from its first
	 * flag. pauseTask and resumeTask use it to choose sub-item status 3 or 2, and setMode uses it
	 * to choose retry limit or retry count.
	 */
	private boolean started;
	/**
	 * Set only by pauseTasks; while true, setMode starts no retry.
	 */
	private boolean stopped;
	/**
	 * Set by getProgress and setAllState. While set, addTask, pauseTask and resumeTask return -1,
	 * and setTaskFlag and updateTask reject some inputs. The start-style calls clear it again.
	 */
	private boolean closed = false;
	private boolean waiting;
	private TaskHistoryDaoWrapper historyDao;
	private KTaskAutoRetryHelper retryHelper;

	/**
	 * Only builds the DAOs and the retry helper; no data is read until load() is called.
	 */
	public TaskManager(Context paramContext, BackupEngine paramEngine) {
		engine = paramEngine;
		context = paramContext;
		loaded = false;
		lock = new ReentrantLock();
		taskMap = new LongSparseArray<TaskDetail>();
		tasks = new ArrayList<TaskDetail>();
		historyItems = new ArrayList<TaskHistoryItem>();
		historyDao = new TaskHistoryDaoWrapper(paramContext);
		taskDao = new TaskDao(paramContext);
		subItemDao = new SubTaskDao(paramContext);
		retryHelper = new KTaskAutoRetryHelper();
		ready = true;
	}

	/**
	 * The in-memory list is cleared first, so a failure in the database delete is ignored and
	 * leaves that list empty.
	 */
	public void clearHistory() {
		if (historyItems != null) {
			historyItems.clear();
		}

		try {
			historyDao.clearAll();
		} catch (Exception e) {
		}

	}

	/**
	 * Makes repeated load() calls do nothing until reset() clears it.
	 */
	private boolean loaded;

	/**
	 * The outer lock is held from the start of loading until just before the retry helper starts.
	 * The inner lock calls nest inside it, which the reentrant lock allows, and each unlock is
	 * paired with one lock.
	 */
	public int load() {
		if (!loaded) {

			ready = true;
			lock.lock();

			try {
				// Runs before queryAll so that the rows read back no longer show tasks as running
				// from an earlier session. If any read throws, tasks and historyItems keep their
				// previous lists.
				taskDao.resetRunningTasks();
				tasks = taskDao.queryAll();
				historyItems = historyDao.getAll();
			} catch (Exception e) {
			}

			// The map is rebuilt from the freshly read list so that each id points at the same
			// object the list holds.
			if (tasks != null) {
				lock.lock();
				taskMap = new LongSparseArray<TaskDetail>();
				Iterator<TaskDetail> tasksItr = tasks.iterator();
				while (tasksItr.hasNext()) {
					TaskDetail tTaskDetail = tasksItr.next();
					taskMap.put(tTaskDetail.getTaskId(), tTaskDetail);
				}
				lock.unlock();
			}
			boolean started;
			// Example: if the first task has category 2 (created with isBackup false), started
			// becomes false; an empty list or any other category gives true.
			if (!CollectionUtils.isCollectionEmpty(tasks)) {
				lock.lock();
				TaskDetail tTaskDetail = tasks.get(0);
				started = (tTaskDetail == null || 2 != tTaskDetail
						.getCategory());
				lock.unlock();
			} else {
				started = true;
			}

			this.started = started;
			waiting = false;
			lock.unlock();
			retryHelper.start(this);
			ready = false;
			loaded = true;
			// Retries right away only when the helper's current retry limit is a flag that
			// needsRetry accepts.
			if (needsRetry(retryHelper.getRetryLimit())) {
				retryHelper.retryIfNeeded();
			}
		}
		return 0;
	}

	/**
	 * Clears memory only and does not take the lock; database rows stay and are read again by the
	 * next load().
	 */
	public int reset() {
		ready = true;
		taskMap.clear();
		tasks.clear();
		historyItems.clear();
		retryHelper.cancelRetry();
		retryHelper.stop();
		loaded = false;
		return 0;
	}

	public void setReady(boolean paramBoolean) {
		if (paramBoolean) {
			ready = true;
		} else {
			ready = false;
		}
	}

	/**
	 * Returns false without scanning while the engine reports completed, notify-enabled or paused.
	 * A RemoteException falls through to the scan. With the flag set, only tasks whose total count
	 * is 15 are checked, and they also match on fail count TYPE_EIGHT. Without the flag, any task
	 * matches on fail count TYPE_FOUR or success count TYPE_SIX.
	 */
	public boolean hasMatchingTask(boolean paramBoolean) {
		boolean j = false;

		try {
			if ((engine.isCompleted()) || (engine.isNotifyEnabled()) || (engine.isPaused()))
				return j;
		} catch (RemoteException e) {
		}

		lock.lock();
		if (!CollectionUtils.isCollectionEmpty(tasks)) {

			for (TaskDetail tTaskDetail : tasks) {
				boolean match = false;
				if (paramBoolean && tTaskDetail.getTotalCount() != 15)
					continue;
				if ((TaskDetail.TYPE_FOUR == tTaskDetail.getFailCount())
						|| (TaskDetail.TYPE_SIX == tTaskDetail.getSuccessCount()))
					match = true;
				if ((!match)
						&& ((!paramBoolean) || (TaskDetail.TYPE_EIGHT != tTaskDetail.getFailCount())))
					continue;
				j = true;
				break;
			}
		}

		lock.unlock();
		return j;
	}

	@Override
	public boolean isRunning() throws RemoteException {
		return ready;
	}

	@Override
	public int startTask(boolean paramBoolean) throws RemoteException {
		int j = 0;
		try {
			j = countActiveTasks(paramBoolean);
		} catch (Exception e) {
		}
		return j;
	}

	/**
	 * With the flag set, counts every task; otherwise counts tasks whose success count is not
	 * TYPE_SIX. Example: with three tasks, one of them at TYPE_SIX, true gives 3 and false gives
	 * 2.
	 */
	private int countActiveTasks(boolean paramBoolean) {
		lock.lock();
		int j = 0;
		if (tasks != null) {
			if (paramBoolean) {
				j = tasks.size();
			} else {
				j = 0;
				for (TaskDetail tTaskDetail : tasks) {
					if (TaskDetail.TYPE_SIX != tTaskDetail.getSuccessCount()) {
						j++;
					}
				}
			}
		}

		lock.unlock();
		return j;
	}

	@Override
	public int getTaskState() throws RemoteException {
		int i = 1;
		if (!(isBusy())) {
			int j = countActiveTasks(false);
			if (j > 0)
				return 2;
			if (countActiveTasks(true) > 0) {
				boolean retrying = retryHelper.isRetryPending();
				if (retrying) {
					i = 4;
				} else {
					i = 3;
				}
			} else {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Same engine checks as hasMatchingTask; a RemoteException is printed and counts as not busy.
	 */
	boolean isBusy() {
		try {
			return engine.isCompleted() || engine.isNotifyEnabled() || engine.isPaused();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<TaskDetail> getTaskDetails(int paramInt1, int paramInt2)
			throws RemoteException {
		lock.lock();
		List task_info_list = null;
		try {
			task_info_list = CollectionUtils
					.safeSubList(tasks, paramInt1, paramInt2);
		} catch (Exception e) {
		}
		if (task_info_list != null) {
			for (TaskDetail tTaskDetail : (List<TaskDetail>) task_info_list) {
				if (!tTaskDetail.isFinished())
					continue;
				TaskSizeSummary sizeSummary = null;
				try {
					sizeSummary = subItemDao.getTotals(tTaskDetail.getTaskId());
				} catch (Exception e) {

				}
				if (sizeSummary == null) {
					continue;
				}
				// transferredBytes takes totalSize and totalBytes takes processedSize, as written.
				tTaskDetail.setTransferredBytes(sizeSummary.totalSize);
				tTaskDetail.setTotalBytes(sizeSummary.processedSize);
				tTaskDetail.setItemCount(sizeSummary.count);

				// Example: processedSize 50 and totalSize 200 give 0.25. A totalSize of 0 makes
				// the float division give NaN or Infinity rather than throw.
				tTaskDetail.setProgress(sizeSummary.processedSize
						/ (float) sizeSummary.totalSize);
			}
		}
		lock.unlock();

		return task_info_list;
	}

	/**
	 * Reads straight from the database rather than the in-memory list, and returns null if the
	 * query throws.
	 */
	public List<TaskDetail> getTasksByState(int category) {
		lock.lock();
		List task_info_list = null;
		try {
			task_info_list = taskDao.findByCategory(category);
		} catch (Exception e) {
		}
		lock.unlock();

		return task_info_list;
	}

	public List<TaskSubItemDetail> getSubItems(long taskId) {
		lock.lock();
		List<TaskSubItemDetail> task_detail_list = null;
		try {
			task_detail_list = subItemDao.queryByTaskId(taskId);
		} catch (Exception e) {
		}

		lock.unlock();

		return task_detail_list == null ? null : task_detail_list;
	}

	/**
	 * Returns -1 while a cancel is requested or the engine is busy. It returns 0 and does nothing
	 * when unfinished tasks exist. Otherwise it resets the flags, deletes every task and sub-item,
	 * and then asks the engine to refresh its task flags.
	 */
	public int start() {
		int m = 0;
		if (isEngineBusy() || (isBusy())) {
			m = -1;
		} else {
			closed = false;
			if (countActiveTasks(false) > 0) {
				return 0;
			}

			lock.lock();
			waiting = false;
			stopped = false;
			started = true;
			lock.unlock();
			clearTasks();
			engine.refreshTaskFlags();
		}

		return m;
	}

	/**
	 * Reads the engine's cancelRequested field directly; any exception counts as false.
	 */
	private boolean isEngineBusy() {
		boolean j;
		try {
			j = engine.cancelRequested;
		} catch (Exception e) {
			j = false;
			e.printStackTrace();
		}
		return j;
	}

	@Override
	public int scheduleTasks(long[] paramArrayOfLong, boolean paramBoolean1,
			boolean paramBoolean2, boolean paramBoolean3)
			throws RemoteException {

		if (isBusy()) {
			return -1;
		}
		int m = 0;

		closed = false;
		// A pending automatic retry is dropped before a new run is set up.
		retryHelper.cancelRetry();

		// Unfinished tasks mean a run is still in progress, so 0 is returned without starting
		// anything.
		if (countActiveTasks(false) > 0) {
			return m;
		}

		// Tasks that remain here are all finished; they are recorded with begin type 5 and deleted
		// before the new run.
		if (countActiveTasks(true) > 0) {
			BackupEndStats.getInstance().setBeginBackupType((byte) 5);
			clearTasks();
		}

		lock.lock();
		waiting = false;
		stopped = false;
		started = true;
		lock.unlock();
		engine.startVideoBackup(paramArrayOfLong, paramBoolean1, paramBoolean2,
				paramBoolean3);

		return m;
	}

	/**
	 * Same gating as scheduleTasks. The first flag sets started and so picks executeTask (true) or
	 * restoreAll (false), and the second flag is passed to whichever runs.
	 */
	@Override
	public int configureTask(boolean paramBoolean1, boolean paramBoolean2)
			throws RemoteException {
		if (isBusy())
			return -1;

		closed = false;
		retryHelper.cancelRetry();
		if (countActiveTasks(false) > 0) {
			return 0;
		}

		if (countActiveTasks(true) > 0) {
			BackupEndStats.getInstance().setBeginBackupType((byte) 5);
			clearTasks();
		}

		lock.lock();
		waiting = false;
		stopped = false;
		if (paramBoolean1) {
			started = true;
		} else {
			started = false;
		}
		lock.unlock();
		if (started) {
			engine.executeTask(paramBoolean2);
		} else {
			engine.restoreAll(paramBoolean2);
		}

		return 0;
	}

	@Override
	public int setPaused(boolean paramBoolean) throws RemoteException {
		return resumeTasks(false, paramBoolean);
	}

	/**
	 * started is read under the lock and passed to the engine as wasRunning. The engine's return
	 * value is the result.
	 */
	public int resumeTasks(boolean paramBoolean1, boolean paramBoolean2) {
		if (isBusy())
			return -1;
		closed = false;
		retryHelper.cancelRetry();

		lock.lock();
		boolean wasRunning = started;
		waiting = true;
		stopped = false;
		lock.unlock();

		return engine
				.showChargeNotification(paramBoolean1, wasRunning, paramBoolean2);

	}

	@Override
	public int setCancelled(boolean paramBoolean) throws RemoteException {
		return pauseTasks(false, paramBoolean);
	}

	/**
	 * Unlike resumeTasks, pending retries are not cancelled here; setting stopped only keeps
	 * setMode from starting new ones.
	 */
	public int pauseTasks(boolean paramBoolean1, boolean paramBoolean2) {
		if (isBusy())
			return -1;
		closed = false;
		lock.lock();
		boolean wasRunning = started;

		waiting = false;
		stopped = true;
		lock.unlock();

		return engine.notifyPending(paramBoolean1, wasRunning,
				paramBoolean2);
	}

	@Override
	public int getProgress() throws RemoteException {
		closed = true;
		engine.stopOperation();

		retryHelper.cancelRetry();
		retryHelper.resetRetryDelay();

		clearTasks();

		return 0;
	}

	/**
	 * Memory is cleared before the database, and the deletes run inside one try, so a failed task
	 * delete skips the sub-item delete.
	 */
	public void clearTasks() {
		lock.lock();
		if (tasks != null) {
			tasks.clear();
		}

		if (taskMap != null) {
			taskMap.clear();
		}

		try {
			taskDao.deleteAll();
			subItemDao.deleteAll();
		} catch (Exception e) {

		}
		lock.unlock();
	}

	@Override
	public int getErrorCode() throws RemoteException {
		return setAllState(0);
	}

	/**
	 * Maps state 1 to TYPE_FOUR, 2 to TYPE_EIGHT and anything else to TYPE_THREE. It writes that
	 * value as the fail count of tasks still at the initial TYPE_ONE success count, in memory and
	 * in the database, and then forwards state to the engine.
	 */
	public int setAllState(int state) {
		closed = true;
		int taskState = TaskDetail.TYPE_THREE;
		switch (state) {
		case 1:
			taskState = TaskDetail.TYPE_FOUR;
			break;
		case 2:
			taskState = TaskDetail.TYPE_EIGHT;
			break;
		}

		int runningState = TaskDetail.TYPE_ONE;
		if (tasks != null) {
			lock.lock();
			for (TaskDetail tTaskDetail : tasks) {
				if (runningState == tTaskDetail.getSuccessCount()) {
					tTaskDetail.setFailCount(taskState);
				}
			}

			lock.unlock();

		}

		try {
			taskDao.updateRunStatusForUnfinished(taskState);
		} catch (Exception e) {

		}

		return engine.controlOperation(state);
	}

	/**
	 * Returns -1 while closed; otherwise returns the database id. If the insert failed, that id is
	 * -1 and the task is still added to the list and map under it.
	 */
	public long addTask(int type, String filePath, int progressState,
			long parentTaskId, boolean isBackup) {

		if (closed)
			return -1;

		long key = -1;
		lock.lock();
		TaskDetail task = createTask(type, filePath, progressState,
				parentTaskId, isBackup);
		key = task.getTaskId();

		taskMap.put(key, task);
		tasks.add(task);
		lock.unlock();

		return key;
	}

	/**
	 * The fourth argument arrives as addTask's parentTaskId and is stored as transferredBytes.
	 * Category is 1 for backup and 2 otherwise. Both counts start at TYPE_ONE, which
	 * countActiveTasks and setAllState test against.
	 */
	private TaskDetail createTask(int type, String parentPath, int progressState,
			long noWIFITotalSize, boolean isBackup) {
		TaskDetail task = new TaskDetail();
		task.setTotalCount(type);
		task.setTaskName(parentPath);
		task.setCategory(isBackup ? 1 : 2);

		task.setSuccessCount(TaskDetail.TYPE_ONE);
		task.setFailCount(TaskDetail.TYPE_ONE);

		task.setTransferredBytes(noWIFITotalSize);
		task.setState(progressState);

		long key = -1;
		try {
			key = taskDao.insertTask(task);
		} catch (Exception e) {
		}
		task.setTaskId(key);

		return task;
	}

	/**
	 * For an unknown id nothing happens. Marking the task finished makes getTaskDetails refresh
	 * its sizes. The result is false in every case.
	 */
	public boolean addSubItems(long taskId,
			List<TaskSubItemDetail> datas) {

		lock.lock();
		TaskDetail task = taskMap.get(taskId);
		if (task != null) {
			task.markFinished();

			try {
				subItemDao.insertAll(datas);
			} catch (Exception e) {

			}
		}
		lock.unlock();

		return false;
	}

	/**
	 * Deletes the sub-item row matching taskId and key; no task name is changed.
	 */
	public void setTaskName(long taskId, String key) {
		lock.lock();

		try {
			subItemDao.deleteByKey(taskId, key);
		} catch (Exception e) {

		}
		lock.unlock();
	}

	/**
	 * Changes only the in-memory fail count; callers hold the lock.
	 */
	private void setTaskState(long taskId, int taskState) {
		TaskDetail taskDetail = taskMap.get(taskId);
		if (taskDetail != null) {
			taskDetail.setFailCount(taskState);
		}
	}

	/**
	 * Returns the id of the first task whose total count and name both match, or -1 if none does.
	 */
	public long findTaskId(int paramInt, String paramString) {
		lock.lock();
		TaskDetail localTaskDetail = null;
		Iterator<TaskDetail> tasksItr = tasks.iterator();
		while (tasksItr.hasNext()) {
			TaskDetail tTaskDetail = tasksItr.next();
			if ((paramInt != tTaskDetail.getTotalCount())
					|| (!paramString.equals(tTaskDetail.getTaskName()))) {
				continue;
			}
			localTaskDetail = tTaskDetail;
			break;
		}

		lock.unlock();
		return localTaskDetail != null ? localTaskDetail.getTaskId() : -1L;
	}

	/**
	 * The flag picks the pending list over the active list. Sub-items with count 4 are skipped. If
	 * the task query throws, tasksList stays empty and the result is an empty list.
	 */
	public List<String> getSubItemNames(int type,
			boolean paramBoolean) {
		ArrayList<String> subItemList = new ArrayList<String>();
		List<TaskSubItemDetail> subItemDetailList = null;
		lock.lock();
		List<TaskDetail> tasksList = new ArrayList<TaskDetail>();
		try {
			if (paramBoolean) {
				tasksList = taskDao.listPendingByCategory(type);
			} else {
				tasksList = taskDao.listActiveByCategory(type);
			}
		} catch (Exception e) {
		}
		Iterator<TaskDetail> localIterator = tasksList.iterator();

		while (true) {
			if (!localIterator.hasNext()) {
				lock.unlock();
				return subItemList;
			}
			TaskDetail tTaskDetail = (TaskDetail) localIterator.next();
			try {
				subItemDetailList = subItemDao.readByTaskId(tTaskDetail
						.getTaskId());
			} catch (Exception e) {
			}
			if (subItemDetailList == null) {
				continue;
			} else {
				Iterator<TaskSubItemDetail> subItemDetailItr = subItemDetailList
						.iterator();
				while (subItemDetailItr.hasNext()) {
					TaskSubItemDetail tTaskSubItemDetail = subItemDetailItr
							.next();
					if (tTaskSubItemDetail.getCount() == 4)
						continue;
					subItemList.add(tTaskSubItemDetail.getPath());
				}
			}

		}

	}

	/**
	 * Same collection as getSubItemNames, but over the finished list for the given state.
	 */
	public List<String> getSubItemNamesByState(int progressState) {
		ArrayList<String> subItemList = new ArrayList<String>();
		List<TaskSubItemDetail> subItemDetailList = null;
		lock.lock();
		List<TaskDetail> tasksList = new ArrayList<TaskDetail>();
		try {
			tasksList = taskDao.listFinishedByCategory(progressState);
		} catch (Exception e) {
		}
		Iterator<TaskDetail> localIterator = tasksList.iterator();

		while (true) {
			if (!localIterator.hasNext()) {
				lock.unlock();
				return subItemList;
			}
			TaskDetail tTaskDetail = (TaskDetail) localIterator.next();
			try {
				subItemDetailList = subItemDao.readByTaskId(tTaskDetail
						.getTaskId());
			} catch (Exception e) {
			}
			if (subItemDetailList == null) {
				continue;
			} else {
				Iterator<TaskSubItemDetail> subItemDetailItr = subItemDetailList
						.iterator();
				while (subItemDetailItr.hasNext()) {
					TaskSubItemDetail tTaskSubItemDetail = subItemDetailItr
							.next();
					if (tTaskSubItemDetail.getCount() == 4)
						continue;
					subItemList.add(tTaskSubItemDetail.getPath());
				}
			}

		}

	}

	/**
	 * Index 0 accumulates sub-item counts and index 1 total sizes, since i stays 0. Example: two
	 * tasks with counts 3 and 2 and sizes 100 and 50 give {5, 150}.
	 */
	public long[] getTaskSizes(int type, boolean paramBoolean) {
		int i = 0;
		long[] arrayOfLong = new long[2];
		TaskSizeSummary sizeSummary = null;
		lock.lock();
		List<TaskDetail> tasksList = new ArrayList<TaskDetail>();
		try {
			if (paramBoolean) {
				tasksList = taskDao.listPendingByCategory(type);
			} else {
				tasksList = taskDao.listActiveByCategory(type);
			}
		} catch (Exception e) {

		}
		Iterator<TaskDetail> localIterator = tasksList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				lock.unlock();
				return arrayOfLong;
			}
			TaskDetail tTaskDetail = (TaskDetail) localIterator.next();
			try {
				sizeSummary = subItemDao.getTotals(tTaskDetail.getTaskId());
			} catch (Exception e) {

			}
			if (sizeSummary == null) {
				continue;
			}
			arrayOfLong[i] += sizeSummary.count;
			arrayOfLong[1] += sizeSummary.totalSize;
		}

	}

	/**
	 * Same sums as getTaskSizes, over the finished list for the given state.
	 */
	public long[] getTaskSizesByState(int progressState) {
		int i = 0;
		long[] arrayOfLong = new long[2];
		TaskSizeSummary sizeSummary = null;
		lock.lock();
		List<TaskDetail> tasksList = new ArrayList<TaskDetail>();

		try {
			tasksList = taskDao.listFinishedByCategory(progressState);
		} catch (Exception e) {

		}
		Iterator<TaskDetail> localIterator = tasksList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				lock.unlock();
				return arrayOfLong;
			}
			TaskDetail tTaskDetail = (TaskDetail) localIterator.next();
			try {
				sizeSummary = subItemDao.getTotals(tTaskDetail.getTaskId());
			} catch (Exception e) {

			}
			if (sizeSummary == null) {
				continue;
			}
			arrayOfLong[i] += sizeSummary.count;
			arrayOfLong[1] += sizeSummary.totalSize;
		}

	}

	/**
	 * The result reports only whether the in-memory list held the id. The map entry and the
	 * database rows are deleted in every case.
	 */
	public boolean removeTask(long taskId) {
		boolean localTaskDetail = false;
		int m = 0;
		lock.lock();
		while (true) {
			if (m >= tasks.size()) {
				break;
			}
			if (taskId == tasks.get(m).getTaskId()) {
				tasks.remove(m);
				localTaskDetail = true;
				break;
			}
			m++;
		}
		taskMap.remove(taskId);

		try {
			taskDao.deleteById(taskId);
			subItemDao.deleteByTaskId(taskId);
		} catch (Exception e) {
		}

		lock.unlock();
		return localTaskDetail;
	}

	/**
	 * Gives the same result as findTaskId, stopping at the first match.
	 */
	public long findTaskIdByPath(int totalCount, String taskName) {
		lock.lock();
		TaskDetail localTaskDetail = null;
		Iterator<TaskDetail> tasksItr = tasks.iterator();
		while (true) {
			if (localTaskDetail != null || !tasksItr.hasNext()) {
				lock.unlock();
				return localTaskDetail != null ? localTaskDetail.getTaskId()
						: -1L;
			}
			TaskDetail tTaskDetail = tasksItr.next();
			if ((totalCount == tTaskDetail.getTotalCount())
					&& (taskName.equals(tTaskDetail.getTaskName())))
				localTaskDetail = tTaskDetail;
		}
	}

	@Override
	public int getTaskCount() {
		int i;
		try {
			i = historyDao.count();
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}

	@Override
	public List<TaskHistoryItem> getTaskHistory(int paramInt1, int paramInt2)
			throws RemoteException {
		lock.lock();
		List localList = CollectionUtils.safeSubList(historyItems, paramInt1,
				paramInt2);

		lock.unlock();

		return localList;
	}

	@Override
	public boolean addTasks(List paramList) throws RemoteException {
		lock.lock();
		boolean j;
		try {
			j = historyDao.deleteByIds(paramList);
		} catch (Exception e) {
			j = false;
		}

		if ((j)
				&& (!CollectionUtils.isCollectionEmpty(historyItems))
				&& (!CollectionUtils.isCollectionEmpty(paramList))) {
			Iterator<TaskHistoryItem> localIterator = historyItems.iterator();
			while (localIterator.hasNext()) {
				TaskHistoryItem localItemHelper = localIterator.next();
				if (!paramList.contains(localItemHelper.getTaskId()))
					continue;
				localIterator.remove();
			}

		}

		lock.unlock();
		return j;

	}

	public static int getVersion() {
		return 0;
	}

	/**
	 * Marks the task TYPE_TWO in memory and in the database, then sets its sub-items to 3 when
	 * started or 2 otherwise.
	 */
	public int pauseTask(long taskId) {
		if (closed)
			return -1;

		lock.lock();
		try {
			setTaskState(taskId, TaskDetail.TYPE_TWO);
			taskDao.updateRunStatus(taskId, TaskDetail.TYPE_TWO);

			// 更新子项目状态
			if (started) {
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
	 * Writes the same sub-item status as pauseTask but leaves the task's own status unchanged.
	 */
	public int resumeTask(long taskId) {
		if (closed)
			return -1;

		lock.lock();
		try {
			if (started) {
				subItemDao.updateStatus(taskId, 3);
			} else {
				subItemDao.updateStatus(taskId, 2);
			}
		} catch (Exception e) {

		}
		lock.unlock();

		return 0;
	}

	public int setTaskExtra(long taskId, TaskCounters taskCounters) {
		lock.lock();

		try {
			subItemDao.updateProgress(taskId, taskCounters);
		} catch (Exception e) {

		}
		lock.unlock();
		return 0;
	}

	public int setTaskPaths(long taskId, String[] paths, int progressState) {
		lock.lock();
		try {
			subItemDao.updateStatusForKeys(taskId, paths, progressState);
		} catch (Exception e) {

		}
		lock.unlock();
		return 0;
	}

	/**
	 * While closed, negative flags are rejected. Flag 0 sets sub-item status 4 and any other flag
	 * sets 5.
	 */
	public int setTaskFlag(long taskId, int flag) {
		if ((closed) && (flag < 0))
			return -1;
		lock.lock();
		try {
			// 更新子项目状态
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
	 * No catch here, so a DAO exception reaches the caller; finally still releases the lock.
	 */
	public void updateState(int progressState) {
		lock.lock();
		try {
			taskDao.updateStatusForCategory(progressState);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Updates memory and then the database; exceptions propagate as in updateState.
	 */
	public void setTaskStateById(long taskId, int taskState) {
		lock.lock();

		try {
			setTaskState(taskId, taskState);
			taskDao.updateRunStatus(taskId, taskState);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * While closed, a negative doneSize or a positive state is rejected. Any exception inside
	 * skips the remaining steps, but the lock is still released at the end.
	 */
	public int updateTask(long taskId, int progress, int taskProgressState,
			int doneSize) {
		if ((closed) && ((doneSize < 0) || (taskProgressState > 0)))
			return -1;

		lock.lock();
		try {
			if (doneSize == 0) {
				taskMap.remove(taskId);
				// This nested lock is matched by the unlock on whichever loop exit is taken,
				// leaving the outer lock held.
				lock.lock();
				int j = 0;
				while (true) {
					if (j >= tasks.size()) {
						lock.unlock();
						break;
					}
					if (taskId == tasks.get(j).getTaskId()) {
						tasks.remove(j);
						lock.unlock();
						break;
					}
					j++;
				}

				// add history
				addHistory(taskId, progress, TaskDetail.TYPE_FIVE);

				// 删除task及其subItem
				taskDao.deleteById(taskId);
				subItemDao.deleteByTaskId(taskId);
			} else {

				// A non-zero doneSize marks the task finished: success count TYPE_SIX in memory
				// and in the database, with run status TYPE_SEVEN.
				int k = TaskDetail.TYPE_SIX;
				TaskDetail tTaskDetail = taskMap.get(taskId);
				if (tTaskDetail != null) {
					tTaskDetail.setSuccessCount(k);
				}

				taskDao.updateFinishStatus(taskId, TaskDetail.TYPE_SIX);
				taskDao.updateRunStatus(taskId,
						TaskDetail.TYPE_SEVEN);

				// add history
				addHistory(taskId, progress, TaskDetail.TYPE_SIX);
				// Completed sub-items are removed only after the history item has summed them.
				subItemDao.deleteCompleted(taskId);
			}

		} catch (Exception e) {

		}
		lock.unlock();
		return 0;
	}

	/**
	 * mode becomes the retry limit when started and the retry count otherwise. Mode 8 also deletes
	 * all tasks, after any retry has been triggered.
	 */
	public int setMode(int mode) {

		if (started) {
			retryHelper.setRetryLimit(mode);
		} else {
			retryHelper.setRetryCount(mode);
		}
		retryHelper.clearExpiredRetry();
		if ((mode != 0) && (!stopped) && (needsRetry(mode))) {
			retryHelper.resetRetryDelay();
			retryHelper.retryIfNeeded();
		}

		if (mode == 8) {
			clearTasks();
		}
		return 0;
	}

	/**
	 * After normalizing, 0, 1, 4, 8, 64 and 512 return false and every other value returns true;
	 * for example, a normalized 2 gives true.
	 */
	private static boolean needsRetry(int errorFlag) {
		errorFlag = FlagNormalizer.normalizeFlag(errorFlag);
		if (errorFlag == 0)
			return false;
		if ((errorFlag == 4) || (errorFlag == 8) || (errorFlag == 64)
				|| (errorFlag == 1) || (errorFlag == 512))
			return false;
		return true;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public long getTotalBytes() throws RemoteException {
		return getSize();
	}

	/**
	 * Pending size from the sub-item table; 0 on error.
	 */
	public long getSize() {
		long l = 0L;
		lock.lock();
		try {
			l = subItemDao.getPendingSize();
		} catch (Exception e) {
		}

		lock.unlock();
		return l;
	}

	@Override
	public boolean isPaused() throws RemoteException {
		boolean isComplete = true;
		lock.lock();
		isComplete = checkComplete();
		lock.unlock();
		return isComplete;
	}

	private boolean checkComplete() {
		boolean isComplete = true;
		int runningState = 1;

		try {
			runningState = taskDao.latestOperateType();
		} catch (Exception e) {
		}

		if (runningState != 1) {
			isComplete = false;
		}

		return isComplete;
	}

	@Override
	public boolean isCompleted() throws RemoteException {
		boolean isCancelled = true;
		lock.lock();
		isCancelled = checkError();
		lock.unlock();
		return isCancelled;
	}

	private boolean checkError() {
		boolean isCancelled = true;
		int runningState = -1;

		try {
			runningState = taskDao.latestCategory();
		} catch (Exception e) {
		}

		if (runningState != 15) {
			isCancelled = false;
		}

		return isCancelled;
	}

	/**
	 * True when any in-memory task has total count 15; each loop exit releases the lock once.
	 */
	public boolean hasCancelled() {
		boolean cancelled = false;
		lock.lock();
		int i = 0;
		while (true) {
			if (i >= tasks.size()) {
				lock.unlock();
				break;
			}
			if (15 == tasks.get(i)
					.getTotalCount()) {
				cancelled = true;
				lock.unlock();
				break;
			}
			i++;
		}

		return cancelled;
	}

	@Override
	public boolean hasFailed() throws RemoteException {
		lock.lock();
		boolean j = checkUnfinished();

		lock.unlock();
		return j;
	}

	private boolean checkUnfinished() {
		boolean res;
		try {
			res = taskDao.isAnyRunning();
		} catch (Exception e) {
			res = false;
		}

		return res;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Media-type tasks finishing with TYPE_SIX get no history. Other cases need at least one
	 * sub-item, else an error is logged. It takes no lock of its own and relies on updateTask's
	 * lock, and DAO exceptions reach updateTask's catch.
	 */
	private void addHistory(long taskId, int count, int doneResult) {
		TaskDetail task = null;
		task = taskDao.findById(taskId);
		if (task == null) {
			KLog.error(KLogFeature.alone,
					"KTaskManager:addTaskHistory. 任务对应项目为空:" + taskId);
			return;
		}

		if (!BackupTypes.isMediaType(task.getTotalCount())
				|| doneResult != TaskDetail.TYPE_SIX) {
			List<TaskSubItemDetail> localList = subItemDao.queryByTaskId(task.getTaskId());

			if (CollectionUtils.isCollectionEmpty(localList)) {
				KLog.error(KLogFeature.alone,
						"KTaskManager:addTaskHistory. 任务对应详细项目为空:"
								+ task.getTaskId());
				return;
			}

			TaskHistoryItem localTaskHistory = buildHistoryItem(task, count, localList);
			if (localTaskHistory != null) {
				long key = historyDao.insert(localTaskHistory);
				localTaskHistory.setTaskId(key);
				historyItems.add(0, localTaskHistory);
			}
		}
	}

	/**
	 * doneSize holds the current time, errorCode the category and state the type. Media tasks need
	 * exactly one sub-item and take its time as total size. Other tasks return null when progress
	 * is 0. Otherwise they sum getTime of sub-items with count 4; for example, times 10 and 20 at
	 * count 4 plus one at count 3 give 30.
	 */
	private static TaskHistoryItem buildHistoryItem(TaskDetail task,
			int progress, List<TaskSubItemDetail> localList) {
		TaskHistoryItem localTaskHistory = new TaskHistoryItem();
		localTaskHistory.setDoneSize(System.currentTimeMillis());
        localTaskHistory.setErrorCode(task.getCategory());
		localTaskHistory.setState(task.getTotalCount());
        if (BackupTypes.isMediaType(task.getTotalCount())) {
            if (localList.size() != 1){
            	KLog.error(KLogFeature.alone,
						"KTaskManager:addTaskHistory. 大文件任务对应详细项目数有误size:" + localList.size());
                return null;
            }
            TaskSubItemDetail firstItem = (TaskSubItemDetail)localList.get(0);
            localTaskHistory.setTotalSize(firstItem.getTime());
            localTaskHistory.setFileCount(1);
            localTaskHistory.setPath(firstItem.getPath());
        } else {
            if (progress == 0){
            	return null;
            }
            long size = 0;
            for (TaskSubItemDetail tTaskSubItemDetail : localList) {
            	if (tTaskSubItemDetail.getCount() != 4){
            		continue;
            	}
            	
            	size += tTaskSubItemDetail.getTime();
            }
            localTaskHistory.setFileCount(progress);
            localTaskHistory.setTotalSize(size);
        }
		return localTaskHistory;
	}

	@Override
	public int getActiveCount() {
		return engine.retryErrorItems();
	}

}
