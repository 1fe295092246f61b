/*
 * Derives hasNetwork from the storage quota and pushes the result to remoteCallback when one is
 * set.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.net.CloudTransferEngine;

final class NetworkStatusTask implements Runnable {
    final BackupEngine owner;

    NetworkStatusTask(BackupEngine actor) {
        this.owner = actor;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CloudTransferEngine cloud = this.owner.cloudEngine;
        // A valid cached subscription value is used as is; otherwise a fresh quota is fetched. A
        // negative result from either source sets hasNetwork to false.
        int quota = cloud.accountPrefs.isSubsValid() ? cloud.accountPrefs.getSubs() : cloud.updateStorageQuota();
        this.owner.hasNetwork = quota >= 0;
        if (this.owner.remoteCallback != null) {
            try {
                this.owner.remoteCallback.setEnabledA(this.owner.hasNetwork);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
