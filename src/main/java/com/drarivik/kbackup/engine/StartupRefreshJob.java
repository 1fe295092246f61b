package com.drarivik.kbackup.engine;

final class StartupRefreshJob implements Runnable {

    final BackupEngine engine;

    StartupRefreshJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs BackupEngine.restartEngine on whichever thread executes this task.
        BackupEngine.restartEngine(this.engine);
    }
}
