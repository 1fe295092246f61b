package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a backup round of the task list (startBackup); the task manager runs the engine's backup.
 * The result reaches the UI through the engine's backup events; backingUp is cleared once the call
 * returns.
 */
final class BackupEngineClient$1 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$fullBackup;

    BackupEngineClient$1(BackupEngineClient client, boolean fullBackup) {
        this.this$0 = client;
        this.val$fullBackup = fullBackup;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.configureTask(true, this.val$fullBackup);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.this$0.backingUp = false;
    }
}
