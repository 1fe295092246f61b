package com.drarivik.kbackup.engine;

import android.os.Message;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端联系人扫描
 *
 */
final class BackupEngine$11 implements Runnable {
    final BackupEngine this$0;

    BackupEngine$11(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            // Skipped when cancelled or not running, but completion is still reported below.
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.photoScanCount = this.this$0.dataManager.scanContacts(8, true, true);
                // Elapsed millis cast to int; this wraps only past about 24.8 days (2^31 ms).
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.kinfocReporter.setCloudContactTime(i);
                // Of the cloud scans, only contacts also posts message 7 to the handler.
                Message localMessage = this.this$0.handler.obtainMessage(7);
                this.this$0.handler.sendMessage(localMessage);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "excetpion in scan cloud contacts");
        }
        // Reached after success, skip or exception; 1 identifies the contacts scan.
        BackupEngine.markLocalScanState(this.this$0, 1);
    }
}
