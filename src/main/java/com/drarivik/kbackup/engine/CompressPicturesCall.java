package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Compresses the pictures of a folder (compressPictures). Progress and result reach the UI
 * through the engine's compress events.
 */
final class CompressPicturesCall implements Runnable {

    final BackupEngineClient client;
    final String path;
    final boolean isFull;
    final long[] ids;

    CompressPicturesCall(BackupEngineClient client, String path, boolean isFull, long[] ids) {
        this.client = client;
        this.path = path;
        this.isFull = isFull;
        this.ids = ids;
    }

    @Override
    public final void run() {
        if (this.client.engineService != null) {
            try {
                this.client.engineService.backupFiles(this.path, this.isFull, this.ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
