/*
 * Unless the engine is cancelled or no longer on its first scan, runs
 * appRestorer.scanMusic(4194304, true) and then resetBookmarkStatus, and records the time they
 * took as the music time.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端音乐扫描
 *
 */
final class CloudMusicScanJob implements Runnable {

    final BackupEngine engine;

    CloudMusicScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                // The scan's return value is dropped; if the scan throws, resetBookmarkStatus and
                // the timing are both skipped.
                this.engine.appRestorer.scanMusic(4194304, true);
                BackupEngine.resetBookmarkStatus(this.engine);
                long endTime = System.currentTimeMillis();
                // The timing covers resetBookmarkStatus as well as the scan.
                int i = (int) (endTime - startTime);
                this.engine.kinfocReporter.setCloudMusicTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in cloud music");
        }
        // Slot 14 is marked done whether the scan ran, was skipped or threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 14);
    }
}
