package com.drarivik.kbackup.engine;

import java.util.List;

/**
 * Declares the operations of a task engine: adding and removing files by type, creating, deleting,
 * scheduling and updating progress of tasks, and submitting lists of TransferItem. Every method
 * returns an int.
 */
public interface TaskEngine {

    public int addTaskFiles(int type, String[] filePaths, int what);

    public int removeTaskFile(int type, String filePath);

    public int addTaskFileWithFlag(int type, String filePath, int flag);

    public int addTaskFileWithRule(int type, String filePath, TaskCounters rule);

    int addTaskFile(int type, String filePath);

    public int getTaskStatus(int type);

    public int createTask();

    public int deleteTask(int type);

    public int updateTaskProgress(int type, int current, int total, int result);

    public int scheduleTask(boolean runWithNetwork, int mode, int backoff, long nextTime);

    public int submitTasks(boolean replaceOrAppend, int target, List<? extends TransferItem> items);
}
