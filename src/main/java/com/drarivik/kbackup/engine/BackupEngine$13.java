package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端短信扫描
 */
final class BackupEngine$13 implements Runnable {
    final BackupEngine this$0;

    BackupEngine$13(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            // Skipped when cancelled or not running; completion is still reported below.
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.pendingCount = this.this$0.contactBackup.scan(16, true);
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.kinfocReporter.setCloudSmsTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "excetpion in scan cloud sms and mms");
        }
        // Reached on every path, including exceptions; 2 identifies the SMS scan.
        BackupEngine.markLocalScanState(this.this$0, 2);
    }
}
