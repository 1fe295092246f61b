/*
 * Runs the picture scan, storing its status in appStatus and its duration with the reporter, but
 * only when not cancelled and during the first scan; step 12 is then marked done.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端相册扫描
 *
 */
final class CloudPictureScanJob implements Runnable {

    final BackupEngine engine;

    CloudPictureScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.appStatus = this.engine.appBackup2.scanPictures(128, true);
                // Elapsed milliseconds are narrowed to int, so an 800 ms scan reports 800.
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.setCloudPictureTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud picture");
        }
        // Reached after success, skip or a caught exception, so step 12 is always marked done.
        BackupEngine.markCloudScanDone(this.engine, 12);
    }
}
