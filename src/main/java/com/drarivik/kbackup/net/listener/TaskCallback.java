/*
 * Single-method callback that receives a TransferTask; CallbackDispatcher forwards tasks to it.
 */
package com.drarivik.kbackup.net.listener;

public interface TaskCallback {
    void onTask(TransferTask task);
}
