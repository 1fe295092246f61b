/*
 * Asks the engine service for getCategoryState of one captured type, throws the returned value
 * away, and then clears the client's scanning flag.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Same cloud delete as StartScanningCall, through the engine's category entry
 * (startScanByType).
 */
final class StartScanByTypeCall implements Runnable {

    final BackupEngineClient client;
    final int type;

    StartScanByTypeCall(BackupEngineClient client, int type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.client.engineService != null) {
            try {
                this.client.engineService.getCategoryState(this.type);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is cleared whether the service was missing, the call returned or it threw, so
        // it never stays set after a run.
        this.client.scanning = false;
    }
}
