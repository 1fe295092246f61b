/*
 * A callback set for task progress, grouped into three kinds. Per-stage events cover start,
 * counts, sizes, item status and details, messages and per-file progress. Batch events cover the
 * same ground for batches, and retry and stop events carry the affected category, action and
 * items. TaskManager2 keeps at most one registered listener and calls it only for task updates.
 */
package com.drarivik.kbackup.engine;

import java.util.List;

/**
 * 任务监听
 */
public interface TaskListener {
	public void onStart();
	public void onProgress(int stage, int count);
	public void onCount(int stage, int index, int count);
	public void onItemStatus(int stage, int category, int action, long itemId, long byteCount, int result);
	public void onItemDetail(int stage, int category, int action, long itemId, long byteCount, List<String> paths, List<String> names);
	public void onSizeUpdate(int stage, int index, long size);
	public void onSizeStateUpdate(int stage, int index, long size, int result);
	public void onItemsAdded(int stage, int index, List<? extends TransferItem> files);
	public void onPathsChanged(int stage, int index, List<String> names, List<String> paths);
	public void onMessage(int stage, String name);
	public void onMessageCode(int stage, String name, int result);
	public void onMessageSize(int stage, String name, long size);
	public void onFileProgress(int stage, String name, long progress, long cloudIndex);
	public void onFileDetail(int stage, String name, long progress, long cloudIndex, long blobIndex);
	/**
	 * TaskManager2 passes a task id as the first argument, with the submitted item count after a
	 * reset, or 0 after a removal.
	 */
	public void onTaskUpdate(long timestamp, int count);
	
	public void onBatchComplete(int action, int result);
	public void onBatchItem(int stage, int category, int action, long itemId, long byteCount, int result);
	public void onBatchDetail(int stage, int category, int action, long itemId, long byteCount, List<String> paths, List<String> names);
	public void onBatchSize(int stage, int index, long size);
	public void onBatchItems(int category, int action, List<? extends TransferItem> files);
	public void onBatchMessage(int stage, String name, int result);
	
	public void onRetry(int category, int action);
	public void onRetryItems(int category, int action, List<? extends TransferItem> messages);
	public void onStop(int category, int action);
	public void onStopItems(int category, int action, List<? extends TransferItem> messages);
}
