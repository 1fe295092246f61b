package com.drarivik.kbackup.engine;

final class BackupEngine$41 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$41(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Resets records on whichever thread executes this task.
        this.this$0.backupSource.getRunningCount();
    }
}
