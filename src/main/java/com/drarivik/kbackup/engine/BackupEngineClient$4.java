package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Resumes the unfinished tasks of the task list (resumeTask).
 */
final class BackupEngineClient$4 implements Runnable {

    final BackupEngineClient this$0;
    final boolean val$flag;

    BackupEngineClient$4(BackupEngineClient client, boolean flag) {
        this.this$0 = client;
        this.val$flag = flag;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.setPaused(this.val$flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
