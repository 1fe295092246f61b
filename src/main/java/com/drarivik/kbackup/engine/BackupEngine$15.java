package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端日程扫描
 *
 */
final class BackupEngine$15 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$15(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.docScanCount = this.this$0.appBackup.scan(65536, true);
                int i = (int) (System.currentTimeMillis() - l1);
                // Shares the other-scan time with the cloud alarm, bookmark and dictionary scans.
                this.this$0.kinfocReporter.addCloudOtherTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud calendar");
        }
        // Reached on every path; 4 is also the code the local calendar scan reports.
        BackupEngine.markLocalScanState(this.this$0, 4);
    }
}
