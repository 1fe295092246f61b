package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new round of the task list in the given mode (startAll): true backup, false restore.
 */
final class StartAllCall implements Runnable {

    final BackupEngineClient client;
    final boolean backupMode;
    final boolean flag;

    StartAllCall(BackupEngineClient client, boolean backupMode, boolean flag) {
        this.client = client;
        this.backupMode = backupMode;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.configureTask(this.backupMode, this.flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
