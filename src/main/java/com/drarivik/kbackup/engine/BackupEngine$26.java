package com.drarivik.kbackup.engine;

final class BackupEngine$26 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$26(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs BackupEngine.access$3700 on whichever thread executes this task.
        BackupEngine.startCloudScan(this.this$0);
    }
}
