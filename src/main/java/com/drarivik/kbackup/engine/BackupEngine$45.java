package com.drarivik.kbackup.engine;

final class BackupEngine$45 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$45(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Wi-Fi is back: the engine's state is reset and the kept tasks of the held round go on,
        // as the network prompt's Continue (pauseBackup) has them.
        BackupEngine.postDataTask(this.this$0, new Runnable() {

            @Override
            public final void run() {
                BackupEngine$45.this.this$0.resetTaskState();
                BackupEngine$45.this.this$0.backupSource.getPendingCount();
            }
        });
    }
}
