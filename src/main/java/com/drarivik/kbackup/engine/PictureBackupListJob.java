/*
 * Passes the paths array captured at construction to appBackup2.loadBackupList on whichever thread
 * runs this task.
 */
package com.drarivik.kbackup.engine;

final class PictureBackupListJob implements Runnable {

    final BackupEngine engine;
    final String[] paths;

    PictureBackupListJob(BackupEngine backupEngine, String[] paths) {
        this.engine = backupEngine;
        this.paths = paths;
    }

    @Override
    public final void run() {
        this.engine.appBackup2.loadBackupList(this.paths);
    }
}
