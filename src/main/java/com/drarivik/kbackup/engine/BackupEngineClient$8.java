package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new restore round, as startAll(false, false) does (startRestoreTask).
 */
final class BackupEngineClient$8 implements Runnable {

    final BackupEngineClient this$0;

    BackupEngineClient$8(BackupEngineClient client) {
        this.this$0 = client;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.configureTask(false, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
