package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Compresses the pictures of a folder (compressPictures). Progress and result reach the UI
 * through the engine's compress events.
 */
final class BackupEngineClient$16 implements Runnable {

    final BackupEngineClient this$0;
    final String val$path;
    final boolean val$isFull;
    final long[] val$ids;

    BackupEngineClient$16(BackupEngineClient client, String path, boolean isFull, long[] ids) {
        this.this$0 = client;
        this.val$path = path;
        this.val$isFull = isFull;
        this.val$ids = ids;
    }

    @Override
    public final void run() {
        if (this.this$0.engineService != null) {
            try {
                this.this$0.engineService.backupFiles(this.val$path, this.val$isFull, this.val$ids);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
