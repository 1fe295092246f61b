package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new round of the task list in the given mode (startAll): true backup, false restore.
 */
final class BackupEngineClient$3 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$backupMode;
    final boolean val$flag;

    BackupEngineClient$3(BackupEngineClient client, boolean backupMode, boolean flag) {
        this.this$0 = client;
        this.val$backupMode = backupMode;
        this.val$flag = flag;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.configureTask(this.val$backupMode, this.val$flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
