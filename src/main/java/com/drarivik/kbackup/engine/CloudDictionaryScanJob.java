/*
 * Runs the bookmark backup's cloud scan, storing its status in callStatus and its duration with
 * the reporter, but only when not cancelled and during the first scan; step 7 is then marked done.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端字典扫描
 *
 */
final class CloudDictionaryScanJob implements Runnable {

    final BackupEngine engine;

    CloudDictionaryScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.callStatus = this.engine.bookmarkBackup.scan(512, true, true);
                // Elapsed milliseconds are narrowed to int, so a 1500 ms scan reports 1500.
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud dictionary");
        }
        // Reached after success, skip or a caught exception, so step 7 is always marked done.
        BackupEngine.markCloudScanDone(this.engine, 7);
    }
}
