package com.drarivik.kbackup.engine;

final class BackupEngine$43 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$43(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Runs BackupEngine.access$4300 on whichever thread executes this task.
        BackupEngine.restartEngine(this.this$0);
    }
}
