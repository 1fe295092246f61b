/*
 * Callbacks a BlockTask reports to; each carries the task id, and data and progress also carry the
 * block number.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.kbackup.net.listener.TransferTask;

public interface BlockListener {
    void onBlockData(int taskId, int block, TransferTask data);
    void onBlockProgress(int taskId, int block, long doneSize);
    void onBlockComplete(int taskId);
}
