package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a backup round of the task list (startBackup); the task manager runs the engine's backup.
 * The result reaches the UI through the engine's backup events; backingUp is cleared once the call
 * returns.
 */
final class StartBackupCall implements Runnable {

    final BackupEngineClient client;
    final boolean fullBackup;

    StartBackupCall(BackupEngineClient client, boolean fullBackup) {
        this.client = client;
        this.fullBackup = fullBackup;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.configureTask(true, this.fullBackup);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.client.backingUp = false;
    }
}
