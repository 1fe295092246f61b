package com.drarivik.kbackup.engine;

final class BackupEngine$45 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$45(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // access$5000 gets a task that refreshes counts before reloading records.
        BackupEngine.postDataTask(this.this$0, new Runnable() {

            @Override
            public final void run() {
                BackupEngine$45.this.this$0.resetTaskState();
                BackupEngine$45.this.this$0.backupSource.getTotalTaskCount();
            }
        });
    }
}
