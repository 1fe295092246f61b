package com.drarivik.kbackup.engine;

final class EngineStartupJob implements Runnable {

    final BackupEngine engine;

    EngineStartupJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs BackupEngine.startCloudScan on whichever thread executes this task.
        BackupEngine.startCloudScan(this.engine);
    }
}
