package com.drarivik.kbackup.engine;

final class PictureRuleApplyJob implements Runnable {

    final BackupEngine engine;

    PictureRuleApplyJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Runs applyPictureRule on whichever thread executes this task.
        this.engine.applyPictureRule();
    }
}
