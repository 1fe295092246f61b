/*
 * Unless the engine is cancelled or no longer on its first scan, times dataManager.scanContacts(8,
 * true, true), keeps its result in photoScanCount, records the contact time and notifies the
 * engine handler.
 */
package com.drarivik.kbackup.engine;

import android.os.Message;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端联系人扫描
 *
 */
final class CloudContactsScanJob implements Runnable {
    final BackupEngine engine;

    CloudContactsScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                long startTime = System.currentTimeMillis();
                this.engine.photoScanCount = this.engine.dataManager.scanContacts(8, true, true);
                int i = (int) (System.currentTimeMillis() - startTime);
                this.engine.kinfocReporter.setCloudContactTime(i);
                // Message 7 goes out only after the scan has returned, so a skipped, cancelled or
                // failing scan sends none.
                Message localMessage = this.engine.handler.obtainMessage(7);
                this.engine.handler.sendMessage(localMessage);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "excetpion in scan cloud contacts");
        }
        // This is reached in every case that throws no Error, so slot 1 is marked done even when
        // message 7 was not sent.
        BackupEngine.markCloudScanDone(this.engine, 1);
    }
}
