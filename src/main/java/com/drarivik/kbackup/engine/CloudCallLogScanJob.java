/*
 * Unless the engine is cancelled or no longer on its first scan, times callLogBackup.scan(32,
 * true) and keeps its result in audioScanCount; the elapsed milliseconds replace the call log time
 * rather than adding to it.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端通话记录扫描
 */
final class CloudCallLogScanJob implements Runnable {

    final BackupEngine engine;

    CloudCallLogScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.audioScanCount = this.engine.callLogBackup.scan(32, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.setCloudCallLogTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud calllog");
        }
        // This sits outside the try, so slot 3 is marked done whether the scan ran, was skipped or
        // threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 3);
    }
}
