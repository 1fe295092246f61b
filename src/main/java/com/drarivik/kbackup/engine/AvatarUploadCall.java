/*
 * Asks userInfoService for the quota and does nothing when that service is null.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Uploads the user's face picture (startAvatarUpload).
 */
final class AvatarUploadCall implements Runnable {

    final BackupEngineClient client;

    AvatarUploadCall(BackupEngineClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (this.client.userInfoService != null) {
            try {
                // The quota is discarded, and any exception, remote or not, is only printed.
                this.client.userInfoService.getQuota();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
