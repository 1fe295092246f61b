/*
 * Unless the engine is cancelled or no longer on its first scan, times
 * audioScanner.scanBookmarks(2048, true), keeps its result in contactScanCount and adds the
 * elapsed milliseconds to the cloud other time.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端书签扫描
 *
 */
final class CloudBookmarkScanJob implements Runnable {

    final BackupEngine engine;

    CloudBookmarkScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.contactScanCount = this.engine.audioScanner.scanBookmarks(2048, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud bookmark");
        }
        // This sits outside the try, so slot 10 is marked done whether the scan ran, was skipped
        // or threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 10);
    }
}
