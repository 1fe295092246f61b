package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Backs the videos of the given ids up, the video move (submitDeleteItems), the three flags passed
 * on to the task manager as they came.
 */
final class SubmitDeleteItemsCall implements Runnable {

    final BackupEngineClient client;
    final long[] ids;
    final boolean force;
    final boolean wifi;
    final boolean charging;

    SubmitDeleteItemsCall(BackupEngineClient client, long[] ids, boolean force, boolean wifi, boolean charging) {
        this.client = client;
        this.ids = ids;
        this.force = force;
        this.wifi = wifi;
        this.charging = charging;
    }

    @Override
    public final void run() {
        if (this.client.taskService != null) {
            try {
                this.client.taskService.scheduleTasks(this.ids, this.force, this.wifi, this.charging);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
