package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Deletes the selected cloud data of one category (startScanning). The engine reports the
 * outcome through its cloud delete events, 18002 carrying the result.
 */
final class BackupEngineClient$12 implements Runnable {

    final BackupEngineClient this$0;
    final int val$type;

    BackupEngineClient$12(BackupEngineClient client, int type) {
        this.this$0 = client;
        this.val$type = type;
    }

    @Override
    public final void run() {
        if (this.this$0.engineService != null) {
            try {
                this.this$0.engineService.countByType(this.val$type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.this$0.scanning = false;
    }
}
