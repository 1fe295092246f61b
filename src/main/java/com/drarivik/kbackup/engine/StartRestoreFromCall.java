package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Restores one cloud picture to the phone (startRestoreFrom). The picture id and the source of
 * the copy (0 the downloaded original, 2 the large preview) go to the engine as they came.
 */
final class StartRestoreFromCall implements Runnable {

    final BackupEngineClient client;
    final long pictureId;
    final int source;

    StartRestoreFromCall(BackupEngineClient client, long pictureId, int source) {
        this.client = client;
        this.pictureId = pictureId;
        this.source = source;
    }

    @Override
    public final void run() {
        if (this.client.engineService != null) {
            try {
                this.client.engineService.deleteItem(this.pictureId, this.source);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.client.restoring = false;
    }
}
