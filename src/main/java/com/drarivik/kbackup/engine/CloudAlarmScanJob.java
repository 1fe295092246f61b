/*
 * Unless the engine is cancelled or no longer on its first scan, times
 * calendarBackup.scanAlarms(8192, true), keeps its result in appScanCount and adds the elapsed
 * milliseconds to the cloud other time.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端闹钟扫描
 *
 */
final class CloudAlarmScanJob implements Runnable {

    final BackupEngine engine;

    CloudAlarmScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.appScanCount = this.engine.calendarBackup.scanAlarms(8192, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud alarm");
        }
        // This sits outside the try, so slot 9 is marked done whether the scan ran, was skipped or
        // threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 9);
    }
}
