package com.drarivik.kbackup.engine;

/**
 * Runs BackupEngine.startDefaultTask on whichever thread executes this task.
 */
final class AutoBackupJob implements Runnable {

    final BackupEngine engine;

    AutoBackupJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        BackupEngine.startDefaultTask(this.engine);
    }
}
