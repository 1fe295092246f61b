package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new backup round, as startAll(true, flag) does (startSyncTask): finished tasks left in
 * the list are dropped first, and unfinished ones make it do nothing.
 */
final class BackupEngineClient$7 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$flag;

    BackupEngineClient$7(BackupEngineClient client, boolean flag) {
        this.this$0 = client;
        this.val$flag = flag;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.configureTask(true, this.val$flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
