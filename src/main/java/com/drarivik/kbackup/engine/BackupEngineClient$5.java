package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Runs the finished tasks of the task list again, as a round of the list's own kind, backup or
 * restore (pauseTasks): the path of the engine's own retry (retryErrorItems), not a pause.
 */
final class BackupEngineClient$5 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$flag;

    BackupEngineClient$5(BackupEngineClient client, boolean flag) {
        this.this$0 = client;
        this.val$flag = flag;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.setCancelled(this.val$flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
