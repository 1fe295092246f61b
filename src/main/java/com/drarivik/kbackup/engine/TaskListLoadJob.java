/*
 * Runnable that refreshes the engine's user info and cloud online state, then tells the remote
 * callback whether the backup source holds no tasks.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

final class TaskListLoadJob implements Runnable {

    final BackupEngine engine;

    TaskListLoadJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // The count is read before the two refresh calls, and setEnabledB gets true only when it
        // is 0.
        int i = this.engine.backupSource.getTotalTaskCount();
        BackupEngine.updateUserInfoIfNeeded(this.engine);
        this.engine.updateCloudOnline();
        // The listener hears only after updateUserInfoIfNeeded and updateCloudOnline have both run.
        if (this.engine.remoteCallback != null)
            try {
                this.engine.remoteCallback.setEnabledB(i == 0);
            } catch (RemoteException localRemoteException) {
                // A RemoteException is only printed, and the job then ends normally.
                localRemoteException.printStackTrace();
            }
    }
}
