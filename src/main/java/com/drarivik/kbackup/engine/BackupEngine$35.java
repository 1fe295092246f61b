package com.drarivik.kbackup.engine;

final class BackupEngine$35 implements Runnable {

    final BackupEngine this$0;
    /**
     * Holds the caller's array itself; no copy is made here.
     */
    final String[] val$paths;

    BackupEngine$35(BackupEngine backupEngine, String[] paramArrayOfString) {
        this.this$0 = backupEngine;
        this.val$paths = paramArrayOfString;
    }

    @Override
    public final void run() {
        // Hands the changed paths to music on the executing thread.
        this.this$0.appRestorer.prepareDelete(this.val$paths);
    }
}
