package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Same cloud delete as BackupEngineClient$12, through the engine's category entry
 * (startScanByType).
 */
final class BackupEngineClient$13 implements Runnable {

    final BackupEngineClient this$0;
    final int val$type;

    BackupEngineClient$13(BackupEngineClient client, int type) {
        this.this$0 = client;
        this.val$type = type;
    }

    @Override
    public final void run() {
        if (this.this$0.engineService != null) {
            try {
                this.this$0.engineService.getCategoryState(this.val$type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.this$0.scanning = false;
    }
}
