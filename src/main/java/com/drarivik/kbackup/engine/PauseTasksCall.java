package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Runs the finished tasks of the task list again, as a round of the list's own kind, backup or
 * restore (pauseTasks): the path of the engine's own retry (retryErrorItems), not a pause.
 */
final class PauseTasksCall implements Runnable {

    final BackupEngineClient client;
    final boolean flag;

    PauseTasksCall(BackupEngineClient client, boolean flag) {
        this.client = client;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.setCancelled(this.flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
