/*
 * A mutable holder of a task's total size, done size and file count, all starting at zero.
 */
package com.drarivik.kbackup.engine;

/**
 * 任务相关计数器
 */
public final class TaskCounters {
	public long totalSize;
	
	public long doneSize;
	
	public int fileCount;
	
	public TaskCounters() {
		totalSize = 0;
		doneSize = 0;
		fileCount = 0;
	}
}
