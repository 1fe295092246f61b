package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.receiver.SlimCallback;

final class BackupEngine$32 implements SlimCallback {

    final BackupEngine this$0;

    BackupEngine$32(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void onSlimFinished() {
        // With no listener the notice is dropped; a RemoteException is only printed.
        if (this.this$0.remoteCallback != null)
            try {
                this.this$0.remoteCallback.pause();
            } catch (RemoteException localRemoteException) {
                localRemoteException.printStackTrace();
            }
    }
}
