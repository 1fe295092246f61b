/*
 * Passes the paths array captured at construction to appRestorer.prepareDelete on whichever thread
 * runs this task.
 */
package com.drarivik.kbackup.engine;

final class MusicBackupListJob implements Runnable {

    final BackupEngine engine;
    final String[] paths;

    MusicBackupListJob(BackupEngine backupEngine, String[] paths) {
        this.engine = backupEngine;
        this.paths = paths;
    }

    @Override
    public final void run() {
        this.engine.appRestorer.prepareDelete(this.paths);
    }
}
