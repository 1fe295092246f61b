package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new backup round, as startAll(true, flag) does (startSyncTask): finished tasks left in
 * the list are dropped first, and unfinished ones make it do nothing.
 */
final class StartSyncTaskCall implements Runnable {

    final BackupEngineClient client;
    final boolean flag;

    StartSyncTaskCall(BackupEngineClient client, boolean flag) {
        this.client = client;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.configureTask(true, this.flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
