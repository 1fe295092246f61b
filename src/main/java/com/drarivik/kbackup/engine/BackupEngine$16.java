package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端闹钟扫描
 *
 */
final class BackupEngine$16 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$16(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                // Uses flag 8192, not the 4096 passed by the local alarm scan.
                this.this$0.appScanCount = this.this$0.calendarBackup.scanAlarms(8192, true);
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud alarm");
        }
        // Reached on every path; 9 is also the code the local alarm scan reports.
        BackupEngine.markLocalScanState(this.this$0, 9);
    }
}
