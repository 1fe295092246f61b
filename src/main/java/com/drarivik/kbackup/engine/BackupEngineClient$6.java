package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Uploads the backup settings to the cloud (setUploadSetting): 0 the settings, 1 the selected
 * types.
 */
final class BackupEngineClient$6 implements Runnable {

    final BackupEngineClient this$0;
    final int val$infoType;

    BackupEngineClient$6(BackupEngineClient client, int infoType) {
        this.this$0 = client;
        this.val$infoType = infoType;
    }

    @Override
    public final void run() {
        if (this.this$0.engineService != null) {
            try {
                this.this$0.engineService.getItemState(this.val$infoType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
