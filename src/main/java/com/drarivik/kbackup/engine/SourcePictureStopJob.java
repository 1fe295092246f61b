package com.drarivik.kbackup.engine;

final class SourcePictureStopJob implements Runnable {


    final BackupEngine engine;
    final long pictureId;

    SourcePictureStopJob(BackupEngine backupEngine, long pictureId) {
        this.engine = backupEngine;
        this.pictureId = pictureId;
    }

    @Override
    public final void run() {
        // Passes the captured picture id to stopTransfer on the executing thread.
        this.engine.appBackup2.stopTransfer(this.pictureId);
    }
}
