package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端书签扫描
 *
 */
final class BackupEngine$17 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$17(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                // Uses flag 2048, not the 1024 passed by the local bookmark scan.
                this.this$0.contactScanCount = this.this$0.audioScanner.scanBookmarks(2048, true);
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud bookmark");
        }
        // Reached on every path; 10 is also the code the local bookmark scan reports.
        BackupEngine.markLocalScanState(this.this$0, 10);
    }
}
