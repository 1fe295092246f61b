/*
 * Implements TaskEngine on top of a TaskManager, which is created in the constructor and also
 * exposed as the binder; each call finds the relevant task through findTaskId and then acts on it.
 * Non-media categories have a single task with an empty name, while media types get one task per
 * item path, so most operations branch on BackupTypes.isMediaType. The engine's waiting or stopped
 * state decides whether submitted items create new tasks or reconcile existing ones. Every
 * TaskEngine method returns 0, the count and status queries return the engine's values, and an
 * optional listener is told about resets and removals.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.TaskSubItemDetail;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理
 */
public final class TaskManager2 implements TaskEngine {
	
	// 任务引擎
    private TaskManager taskEngine;

    /**
     * 构造函数
     */
    public TaskManager2(Context context, BackupEngine engine) {
    	taskEngine = new TaskManager(context, engine);
    }
    
    /**
     * 返回绑定引擎
     */
    public IBinder getBinder() {
    	// The TaskManager itself is the binder handed to clients, so getBinder and getTaskEngine
    	// return the same object.
    	return taskEngine;
    }
    
    /**
     * 获取任务管理引擎
     */
    public TaskManager getTaskEngine() {
    	return taskEngine;
    }
    
    /**
     * Optional: every use is null-checked, so task changes simply go unreported until a listener
     * is set.
     */
    private TaskListener listener;
    
	/**
	 * 设置监听接口
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	
	public int getTotalTaskCount() {
		return taskEngine.load();
	}
	
	public int getRunningCount() {
		return taskEngine.reset();
	}

	public int getPendingCount() {
		return taskEngine.resumeTasks(true, false);
	}

	public int getTaskCountByType(int category) {
		return taskEngine.setAllState(category);
	}

	public int getFinishedCount() {
		return taskEngine.pauseTasks(true, false);
	}

	public int getErrorCount() {
		int ret = -1;

		try {
			// -1 is returned when getTaskState throws RemoteException.
			ret = taskEngine.getTaskState();
		} catch (RemoteException ex) {
			
		}

		return ret;
	}

	/**
	 * 全部启动
	 */
	public void startAll() {
		taskEngine.setReady(true);
	}

	/**
	 * 全部暂停
	 */
	public void stopAll() {
		taskEngine.setReady(false);
	}

	public boolean isAllFinished() {
		return taskEngine.hasCancelled();
	}

	public boolean isRunning(boolean running) {
		return taskEngine.hasMatchingTask(running);
	}

	public void clearFinished() {
		taskEngine.clearTasks();
		taskEngine.clearHistory();
	}
	
	/**
	 * 增加子条目
	 */
	private int addItems(int type, List<? extends TransferItem> subItems) {
		// Returns -1 when subItems is null or the category has no empty-named task, and 0
		// otherwise. In waiting or stopped state it reconciles: an empty list removes the task,
		// and otherwise each stored sub-item whose path is not among the new names is passed to
		// setTaskName. In any other state every item is appended as a sub-item with count 1 and
		// its size in the time field.
		int retCode = -1;
		
		if(subItems != null) {
			long taskId = this.taskEngine.findTaskId(type, "");
			if(taskId >= 0) {
				if(this.taskEngine.isWaiting() || this.taskEngine.isStopped()) {
					resetTaskState(taskId);
					if(this.listener != null) {
						this.listener.onTaskUpdate(taskId, subItems.size());
					}
					
					// 清空任务列表
					if(subItems.size() == 0) {
						this.taskEngine.removeTask((long) (int) taskId);
					} else {
						// 删除不在列表中的子条目
						List<String> subIds = new ArrayList<String>();
						for (TransferItem subItem : subItems) {
							subIds.add(subItem.getName());
						}
						List<TaskSubItemDetail> subItemList = 
								this.taskEngine.getSubItems((long) (int) taskId);
						for(TaskSubItemDetail subItem : subItemList) {
							// Matching compares each stored sub-item path with the submitted names
							// by exact string.
							if(!subIds.contains(subItem.getPath())) {
								this.taskEngine.setTaskName(taskId, subItem.getPath());
							}
						}
					}
					retCode = 0;
				} else {
					List<TaskSubItemDetail> subItemList = new ArrayList<TaskSubItemDetail>();
					for(TransferItem subItem : subItems) {
						TaskSubItemDetail subItemTmp = 
								new TaskSubItemDetail();
						subItemTmp.setId(taskId);
						subItemTmp.setState(type);
						subItemTmp.setPath(subItem.getName());
						subItemTmp.setCount(1);
						subItemTmp.setTime(subItem.getSize());
						subItemList.add(subItemTmp);
					}
					this.taskEngine.addSubItems(taskId, subItemList);
					retCode = 0;
				}
			}
		}
		
		return retCode;
	}
	
	/**
	 * 重新设置任务状态
	 */
	private void resetTaskState(long taskId) {
		// Only a waiting engine sets the task back to TaskDetail.TYPE_ONE; a stopped engine
		// reaches this method without any change, and an id of -1 is ignored.
		if(this.taskEngine.isWaiting() && taskId!=-1) {
			this.taskEngine.setTaskStateById(taskId, TaskDetail.TYPE_ONE);
		}
	}

	@Override
	public int scheduleTask(boolean standby, int category, int action,
			long timestamp) {
		long savedId;
		
		// When idle, a backup or restore round creates a task with an empty name unless the
		// category has one; the local scan's counts create none. Otherwise only an existing
		// non-media task is reset, and media types do nothing. The method always returns 0.
		if(!this.taskEngine.isWaiting() && 
				!this.taskEngine.isStopped()) {
			// 创建任务
			if (this.taskEngine.isBusy() && this.taskEngine.findTaskId(category, "") < 0) {
				// Creation also requires isBusy, so when the engine is neither waiting, stopped
				// nor busy the call does nothing.
				savedId = this.taskEngine.addTask(
								category, "", action, 
								timestamp, standby);
			}
		} else {
			if(!BackupTypes.isMediaType(category)) {
				savedId = this.taskEngine.findTaskId(category, "");
				if(savedId >= 0) {
					resetTaskState(savedId);
				}
			}
			
		}
		
		return 0;
	}

	@Override
	public int submitTasks(boolean wait, int type,
			List<? extends TransferItem> paths) {
		if(paths != null) {
			// Media types keep one task per path; other types go through addItems against the
			// category's single task, and addItems' return code is dropped.
			if(BackupTypes.isMediaType(type)) {
				long savedId;
				
				if(!this.taskEngine.isWaiting() && 
						!this.taskEngine.isStopped()) {
					for(TransferItem path : paths) {
						// State is rechecked for each item, so items after the engine turns
						// waiting or stopped mid-loop are skipped; null entries are skipped too.
						if(path != null && !this.taskEngine.isWaiting() && 
								!this.taskEngine.isStopped()) {
							final String pathName = path.getName();
							// 创建任务
							savedId = this.taskEngine.addTask(
											type, pathName, 1, 
											path.getSize(), wait);
							// A negative id means no task was created, and then no sub-item is
							// added; each new task gets exactly one sub-item with the same path
							// and size.
							if(savedId >= 0) {
				    			List<TaskSubItemDetail> subItemList = new ArrayList<TaskSubItemDetail>();
				    			TaskSubItemDetail subItem = 
				    					new TaskSubItemDetail();
                				subItem.setId(savedId);
                				subItem.setState(type);
                				subItem.setPath(path.getName());
                				subItem.setTime(path.getSize());
                				subItem.setCount(1);
                				subItemList.add(subItem);
                				this.taskEngine.addSubItems(savedId, subItemList);
							}
						}
					}
				} else {
					// In waiting or stopped state nothing is added: existing tasks of this type
					// whose name is absent from the submitted names are removed, with the listener
					// told a count of 0, and the rest are reset.
					List<TaskDetail> taskList = 
							this.taskEngine.getTasksByState(type);
					if(!CollectionUtils.isCollectionEmpty(taskList)) {
						List<String> pathNames = new ArrayList<String>();
						for(TransferItem path : paths) {
							if(path != null) {
								pathNames.add(path.getName());
							}
						}
						for(TaskDetail task : taskList) {
							savedId = task.getTaskId();
							if(!pathNames.contains(task.getTaskName())) {
								this.taskEngine.removeTask(savedId);
								if(this.listener != null) {
									this.listener.onTaskUpdate(savedId, 0);
								}
							} else {
								resetTaskState(savedId);
							}
						}
					}
				}
			} else {
				// 添加项目
				addItems(type, paths);
			}
		}
		return 0;
	}

	@Override
	public int createTask() {
		TaskManager.getVersion();
		return 0;
	}

	@Override
	public int getTaskStatus(int type) {
		long savedId = -1;
		
		// Only non-media types are looked up here, so for a media type the id stays -1 and nothing
		// is paused.
		if(!BackupTypes.isMediaType(type)) {
			savedId = this.taskEngine.findTaskId(type, "");
		}
		
		if(savedId != -1) {
			this.taskEngine.pauseTask(savedId);
		}
		
		return 0;
	}

	@Override
	public int addTaskFile(int type, String path) {
		long savedId = -1;
		// Only media types are looked up by path, so other types are a no-op; a media task that is
		// found is paused and then resumed, in that order.
		boolean media = BackupTypes.isMediaType(type);
		
		if(media) {
			savedId = this.taskEngine.findTaskId(type, path);
		}
		
		if(savedId != -1) {
			if(media) {
				this.taskEngine.pauseTask(savedId);
			}
			this.taskEngine.resumeTask(savedId);
		}
		
		return 0;
	}

	@Override
	public int addTaskFileWithRule(int type, String path, TaskCounters items) {
		long savedId = -1;
		
		// Attaches the counters to a media task found by path; non-media types are ignored.
		if(BackupTypes.isMediaType(type)) {
			savedId = this.taskEngine.findTaskId(type, path);
		}
		
		if(savedId != -1) {
			// 设置任务
			this.taskEngine.setTaskExtra(savedId, items);
		}
		
		return 0;
	}

	@Override
	public int addTaskFileWithFlag(int type, String path, int action) {
		long savedId = -1;
		// After the flag is set, a media task is updated with (0, 1, action) for a non-zero action
		// and (1, 0, action) for zero, so action 2 gives updateTask(id, 0, 1, 2).
		boolean media = BackupTypes.isMediaType(type);
		
		if(media) {
			savedId = this.taskEngine.findTaskId(type, path);
		}
		
		if(savedId != -1) {
			// 设置任务
			this.taskEngine.setTaskFlag(savedId, action);
			
			if(media) {
				if(action != 0) {
					this.taskEngine.updateTask(savedId, 0, 1, action);
				} else {
					this.taskEngine.updateTask(savedId, 1, 0, action);
				}
			}
		}
		
		return 0;
	}

	@Override
	public int addTaskFiles(int type, String[] paths, int action) {
		if(paths != null) {
			long savedId = -1;
			
			// Unlike the per-path methods, this targets the single non-media task; media types and
			// a null array leave everything unchanged.
			if(!BackupTypes.isMediaType(type)) {
				savedId = this.taskEngine.findTaskId(type, "");
			}
			
			if(savedId != -1) {
				// 设置任务
				this.taskEngine.setTaskPaths(savedId, paths, action);
			}
		}
		
		return 0;
	}

	@Override
	public int updateTaskProgress(int result, int type, int id, int state) {
		long savedId = -1;
		
		// The first parameter is used as the category. A non-media category with an existing task
		// gets updateTask(id, type, id, state) from the remaining parameters, while a media
		// category or a missing task falls back to updateState(result).
		if(!BackupTypes.isMediaType(result)) {
			savedId = this.taskEngine.findTaskId(result, "");
		}
		
		if(savedId != -1) {
			// 更新任务
			this.taskEngine.updateTask(savedId, type, id, state);
		} else {
			this.taskEngine.updateState(result);
		}
		
		return 0;
	}

	@Override
	public int deleteTask(int type) {
		this.taskEngine.setMode(type);
		return 0;
	}

	@Override
	public int removeTaskFile(int type, String path) {
		long savedId = -1;
		
		if(BackupTypes.isMediaType(type)) {
			savedId = this.taskEngine.findTaskId(type, path);
		}
		
		if(savedId != -1) {
			// 删除任务
			this.taskEngine.removeTask(savedId);
		}
		
		return 0;
	}

	public String[] getTaskNames(boolean wait, int type) {
		List<String> previous = 
				this.taskEngine.getSubItemNames(type, wait);
		// Copies the engine's list into an array of matching size, so an empty list gives an empty
		// array.
		return previous.toArray(new String[previous.size()]);
	}

	public long[] getTaskSizes(boolean path, int action) {
		// The arguments reach the engine in swapped order, action first.
		return this.taskEngine.getTaskSizes(action, path);
	}

	public String[] getTaskNamesByType(int action) {
		List<String> previous = this.taskEngine.getSubItemNamesByState(action);
		return previous.toArray(new String[previous.size()]);
	}

	public long[] getTaskSizesByType(int action) {
		return this.taskEngine.getTaskSizesByState(action);
	}

	public long getTotalSize() {
		return this.taskEngine.getSize();
	}
	
	public boolean isTaskRunning() {
		return this.taskEngine.isStarted();
	}

	//是否存在备份或同步失败项
	public boolean hasFailedItems()
	{
		boolean ret = false;
		try 
		{
			// A RemoteException leaves the answer false, and any positive count from
			// startTask(false) makes it true.
			int failedCount = taskEngine.startTask(false);
			if (failedCount > 0)
			{
				ret = true;
			}
		} 
		catch (RemoteException e) 
		{
			
		}
		return ret;
	}
	
	// 是否只存在错误项
	public boolean hasOnlyErrorItems()
	{
		boolean ret = true;
		try 
		{
			// errorCount is startTask(true) minus startTask(false). True needs startTask(false) to
			// be 0 and the difference to be positive, so 3 and 0 give true while 3 and 1 give
			// false; an exception gives false.
			int totalCount = taskEngine.startTask(true);
			int otherCount = taskEngine.startTask(false);
			int errorCount = totalCount - otherCount;
			
			KLog.debug(KLog.KLogFeature.alone,
					"isOnlyErrorItemsExist totalCount:" + totalCount + " errorCount:" + errorCount + " otherCount:" + otherCount);
			if (otherCount != 0 || errorCount <= 0) {
				ret = false;
			}
		} 
		catch (RemoteException e) 
		{
			ret = false;
		}
		return ret;
	}
}
