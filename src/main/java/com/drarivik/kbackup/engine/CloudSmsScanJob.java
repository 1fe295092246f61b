/*
 * Unless the engine is cancelled or no longer on its first scan, times contactBackup.scan(16,
 * true), keeps its result in pendingCount and sets the SMS time to the elapsed milliseconds.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端短信扫描
 */
final class CloudSmsScanJob implements Runnable {
    final BackupEngine engine;

    CloudSmsScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.pendingCount = this.engine.contactBackup.scan(16, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.setCloudSmsTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "excetpion in scan cloud sms and mms");
        }
        // This sits outside the try, so slot 2 is marked done whether the scan ran, was skipped or
        // threw an Exception.
        BackupEngine.markCloudScanDone(this.engine, 2);
    }
}
