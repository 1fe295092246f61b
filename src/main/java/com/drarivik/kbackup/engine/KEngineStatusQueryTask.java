/*
 * Runnable that queries statusProvider, stores whether the result was non-negative in
 * engine.statusAvailable, and passes that flag to the engine callback if one is set.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

class KEngineStatusQueryTask implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KEngineStatusQueryTask(KBackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // The field is updated before the callback check, so it is refreshed even when no callback
        // is registered; for example, 0 counts as available and -1 does not.
        this.engine.statusAvailable = this.engine.statusProvider.queryStatus() >= 0;
        if (this.engine.engineCallback != null) {
            try {
                this.engine.engineCallback.onStatusAvailable(this.engine.statusAvailable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
