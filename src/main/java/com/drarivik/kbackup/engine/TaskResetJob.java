/*
 * Runnable that calls the backup source's getRunningCount on whichever thread runs it, ignoring
 * any result.
 */
package com.drarivik.kbackup.engine;

final class TaskResetJob implements Runnable {

    final BackupEngine engine;

    TaskResetJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        this.engine.backupSource.getRunningCount();
    }
}
