package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a restore round of the task list (startRestore); the task manager runs the engine's
 * restore. The result reaches the UI through the engine's restore events; restoring is cleared once
 * the call returns.
 */
final class BackupEngineClient$10 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$forceScan;

    BackupEngineClient$10(BackupEngineClient client, boolean forceScan) {
        this.this$0 = client;
        this.val$forceScan = forceScan;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.configureTask(false, this.val$forceScan);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.this$0.restoring = false;
    }
}
