package com.drarivik.kbackup.engine;

final class BackupEngine$24 implements Runnable {


    final BackupEngine this$0;

    BackupEngine$24(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs syncPictures on the executing thread; BackupEngine$28 does the same.
        BackupEngine.restartEngine(this.this$0);
    }
}
