package com.drarivik.kbackup.engine;

import java.util.List;

final class BackupEngine$27 implements Runnable {

    final BackupEngine this$0;
    final List val$tasks;

    BackupEngine$27(BackupEngine backupEngine, List paramList) {
        this.this$0 = backupEngine;
        this.val$tasks = paramList;
    }

    @Override
    public final void run() {
        boolean bool = false;
        // The tasks run without stateLock held.
        this.this$0.dataManager.downloadPhotos(this.val$tasks);
        this.this$0.fileListLock.lock();
        // If a contacts sync left pendingState at 3, this side claims runPending by resetting it
        // to 1.
        if (this.this$0.taskLimit == 3) {
            bool = true;
            this.this$0.taskLimit = 1;
        }
        this.this$0.concurrencyLevel = 3;
        this.this$0.fileListLock.unlock();
        // runPending is called after unlocking, so the lock is not held during it.
        if (bool)
            this.this$0.dataManager.restorePhotos();
    }
}
