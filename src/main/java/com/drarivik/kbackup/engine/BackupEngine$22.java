package com.drarivik.kbackup.engine;

import android.os.RemoteException;

final class BackupEngine$22 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$22(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // A return of 0 is reported as success; any other value as failure.
        int i = this.this$0.backupSource.getTotalTaskCount();
        BackupEngine.updateUserInfoIfNeeded(this.this$0);
        this.this$0.updateCloudOnline();
        // The listener hears only after access$3400 and updateState have both run.
        if (this.this$0.remoteCallback != null)
            try {
                this.this$0.remoteCallback.setEnabledB(i == 0);
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
    }
}
