/*
 * Asks scanListener whether a sync is running and stores the answer in UserInfo as the Google
 * Wallet subscription check; a RemoteException stores false.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.net.UserInfo;

final class FlagRefreshTask implements Runnable {
    final BackupEngine owner;

    FlagRefreshTask(BackupEngine actor) {
        this.owner = actor;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This static flag stays true only while the check runs, so other code can tell that a
        // check is in progress.
        BackupEngine.syncInProgress = true;
        boolean googleWalletValid = false;
        try {
            googleWalletValid = this.owner.scanListener.isSyncing();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        UserInfo.getInstance(this.owner.context).setGoogleWalletSubChecked(googleWalletValid);
        BackupEngine.syncInProgress = false;
    }
}
