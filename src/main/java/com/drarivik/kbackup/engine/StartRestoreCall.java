package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a restore round of the task list (startRestore); the task manager runs the engine's
 * restore. The result reaches the UI through the engine's restore events; restoring is cleared once
 * the call returns.
 */
final class StartRestoreCall implements Runnable {

    final BackupEngineClient client;
    final boolean forceScan;

    StartRestoreCall(BackupEngineClient client, boolean forceScan) {
        this.client = client;
        this.forceScan = forceScan;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.configureTask(false, this.forceScan);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.client.restoring = false;
    }
}
