package com.drarivik.kbackup.engine;

final class SpareRefreshJob implements Runnable {
    final BackupEngine engine;

    SpareRefreshJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs restartEngine on the executing thread; EngineRefreshJob does the same.
        BackupEngine.restartEngine(this.engine);
    }
}
