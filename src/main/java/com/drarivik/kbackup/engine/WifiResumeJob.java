package com.drarivik.kbackup.engine;

final class WifiResumeJob implements Runnable {

    final BackupEngine engine;

    WifiResumeJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Wi-Fi is back: the engine's state is reset and the kept tasks of the held round go on,
        // as the network prompt's Continue (resumeHeldBackup) has them.
        BackupEngine.postDataTask(this.engine, new Runnable() {

            @Override
            public final void run() {
                WifiResumeJob.this.engine.resetTaskState();
                WifiResumeJob.this.engine.backupSource.getPendingCount();
            }
        });
    }
}
