package com.drarivik.kbackup.engine;

final class CloudOnlineRefreshJob implements Runnable {

    final BackupEngine engine;

    CloudOnlineRefreshJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs updateCloudOnline on whichever thread executes this task.
        this.engine.updateCloudOnline();
    }
}
