package com.drarivik.kbackup.engine;

import android.os.RemoteException;

class KBackupEngine$9 implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KBackupEngine$9(KBackupEngine this$0) {
        this.engine = this$0;
    }

    @Override
    public void run() {
        // Any non-negative status counts as available, and the flag is stored before the listener
        // is told.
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
