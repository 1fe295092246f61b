package com.drarivik.kbackup.engine;

final class BackupEngine$42 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$42(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Refreshes pictures on whichever thread executes this task.
        this.this$0.appBackup2.reassignPictureRules();
    }
}
