package com.drarivik.kbackup.engine;

final class BackupEngine$12 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$12(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs updateState on whichever thread executes this task.
        this.this$0.updateCloudOnline();
    }
}
