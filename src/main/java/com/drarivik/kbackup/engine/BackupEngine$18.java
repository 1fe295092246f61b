package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端字典扫描
 *
 */
final class BackupEngine$18 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$18(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            // Skipped when cancelled or not running; completion is still reported below.
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.callStatus = this.this$0.bookmarkBackup.scan(512, true, true);
                int i = (int) (System.currentTimeMillis() - l1);
                // Shares the other-scan time with the cloud calendar, alarm and bookmark scans.
                this.this$0.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud dictionary");
        }
        // Reached on every path, including exceptions; 7 identifies the dictionary scan.
        BackupEngine.markLocalScanState(this.this$0, 7);
    }
}
