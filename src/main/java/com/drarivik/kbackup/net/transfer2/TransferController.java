/*
 * Contract for starting, resuming, cancelling and polling transfers by task id or session, with a
 * TransferListener that receives the results.
 */
package com.drarivik.kbackup.net.transfer2;

public interface TransferController {
    int startTask(int backupFileId);

    int startTaskWithListener(int backupFileId, TransferListener listener);
    int startSession(TransferSession session, TransferListener listener);
    TransferSession getSession();

    int getState();
    int cancelTask(int taskId);
    int resumeSession(TransferSession session, TransferListener listener);
    int getProgress(int taskId);
}
