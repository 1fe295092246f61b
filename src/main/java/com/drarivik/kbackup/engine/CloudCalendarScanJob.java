/*
 * Unless the engine is cancelled or no longer on its first scan, times appBackup.scan(65536,
 * true), keeps its result in docScanCount and adds the elapsed milliseconds to the cloud other
 * time.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端日程扫描
 *
 */
final class CloudCalendarScanJob implements Runnable {

    final BackupEngine engine;

    CloudCalendarScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.docScanCount = this.engine.appBackup.scan(65536, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud calendar");
        }
        // This sits outside the try, so slot 4 is marked done whether the scan ran, was skipped or
        // threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 4);
    }
}
