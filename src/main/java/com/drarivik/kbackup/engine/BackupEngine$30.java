package com.drarivik.kbackup.engine;

final class BackupEngine$30 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$30(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs applyPictureRule on whichever thread executes this task.
        this.this$0.applyPictureRule();
    }
}
