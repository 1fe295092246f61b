package com.drarivik.kbackup.engine;

final class EngineRefreshJob implements Runnable {


    final BackupEngine engine;

    EngineRefreshJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs restartEngine on the executing thread; SpareRefreshJob does the same.
        BackupEngine.restartEngine(this.engine);
    }
}
