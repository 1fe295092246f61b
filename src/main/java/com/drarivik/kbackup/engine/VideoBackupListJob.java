/*
 * Runnable that passes the stored paths to the engine's deviceInfoStore.prepareBackup when it
 * runs.
 */
package com.drarivik.kbackup.engine;

final class VideoBackupListJob implements Runnable {

    final BackupEngine engine;
    /**
     * The caller's array is kept, not copied, so later changes to it show at run time.
     */
    final String[] paths;

    VideoBackupListJob(BackupEngine backupEngine, String[] paths) {
        this.engine = backupEngine;
        this.paths = paths;
    }

    @Override
    public final void run() {
        this.engine.deviceInfoStore.prepareBackup(this.paths);
    }
}
