/*
 * Callbacks for block status, per-task progress against a total, task status and per-block
 * results.
 */
package com.drarivik.kbackup.net.transfer2;

public interface TransferListener {
    void onBlockStatus(int status, int result);
    void onProgress(int taskId, long doneSize, long total);
    void onTaskStatus(int result);
    int onResult(int taskId, int block);
}
