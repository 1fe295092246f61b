package com.drarivik.kbackup.engine;

final class BackupEngine$28 implements Runnable {
    final BackupEngine this$0;

    BackupEngine$28(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs syncPictures on the executing thread; BackupEngine$24 does the same.
        BackupEngine.restartEngine(this.this$0);
    }
}
