/*
 * Calls appBackup2.reassignPictureRules on whichever thread runs this task; it takes no arguments.
 */
package com.drarivik.kbackup.engine;

final class PictureRulesReassignJob implements Runnable {

    final BackupEngine engine;

    PictureRulesReassignJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        this.engine.appBackup2.reassignPictureRules();
    }
}
