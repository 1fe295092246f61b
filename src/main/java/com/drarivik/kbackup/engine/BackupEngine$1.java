package com.drarivik.kbackup.engine;

/**
 * Runs BackupEngine.access$4900 on whichever thread executes this task.
 */
final class BackupEngine$1 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$1(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        BackupEngine.startDefaultTask(this.this$0);
    }
}
