package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Deletes the selected cloud data of one category (startScanning). The engine reports the
 * outcome through its cloud delete events, 18002 carrying the result.
 */
final class StartScanningCall implements Runnable {

    final BackupEngineClient client;
    final int type;

    StartScanningCall(BackupEngineClient client, int type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.client.engineService != null) {
            try {
                this.client.engineService.countByType(this.type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.client.scanning = false;
    }
}
