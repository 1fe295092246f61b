package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Backs the videos of the given ids up, the video move (submitDeleteItems), the three flags passed
 * on to the task manager as they came.
 */
final class BackupEngineClient$2 implements Runnable {

    final BackupEngineClient this$0;
    final long[] val$ids;
    final boolean val$force;
    final boolean val$wifi;
    final boolean val$charging;

    BackupEngineClient$2(BackupEngineClient client, long[] ids, boolean force, boolean wifi, boolean charging) {
        this.this$0 = client;
        this.val$ids = ids;
        this.val$force = force;
        this.val$wifi = wifi;
        this.val$charging = charging;
    }

    @Override
    public final void run() {
        if (this.this$0.taskService != null) {
            try {
                this.this$0.taskService.scheduleTasks(this.val$ids, this.val$force, this.val$wifi, this.val$charging);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
