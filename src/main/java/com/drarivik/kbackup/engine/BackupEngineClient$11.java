package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Restores one cloud picture to the phone (startRestoreFrom). The picture id and the source of
 * the copy (0 the downloaded original, 2 the large preview) go to the engine as they came.
 */
final class BackupEngineClient$11 implements Runnable {

    final BackupEngineClient this$0;
    final long val$pictureId;
    final int val$source;

    BackupEngineClient$11(BackupEngineClient client, long pictureId, int source) {
        this.this$0 = client;
        this.val$pictureId = pictureId;
        this.val$source = source;
    }

    @Override
    public final void run() {
        if (this.this$0.engineService != null) {
            try {
                this.this$0.engineService.deleteItem(this.val$pictureId, this.val$source);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.this$0.restoring = false;
    }
}
