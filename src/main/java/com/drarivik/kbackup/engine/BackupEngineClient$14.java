package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Uploads the user's face picture (startAvatarUpload).
 */
final class BackupEngineClient$14 implements Runnable {

    final BackupEngineClient this$0;

    BackupEngineClient$14(BackupEngineClient client) {
        this.this$0 = client;
    }

    @Override
    public final void run() {
        if (this.this$0.userInfoService != null) {
            try {
                this.this$0.userInfoService.getQuota();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
