package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端通话记录扫描
 */
final class BackupEngine$14 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$14(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            // Skipped when cancelled or not running; completion is still reported below.
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.audioScanCount = this.this$0.callLogBackup.scan(32, true);
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.kinfocReporter.setCloudCallLogTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud calllog");
        }
        // Reached on every path, including exceptions; 3 identifies the call log scan.
        BackupEngine.markLocalScanState(this.this$0, 3);
    }
}
