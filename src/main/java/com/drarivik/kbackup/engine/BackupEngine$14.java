package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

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
            if ((!this.this$0.cancelled) && (this.this$0.running)) {
                long l1 = System.currentTimeMillis();
                this.this$0.callLogScanResult = this.this$0.callLogBackup.scan(32, true);
                int i = (int) (System.currentTimeMillis() - l1);
                this.this$0.scanStats.setCallLogScanTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog$KLogFeature.alone, "exception in scan cloud calllog");
        }
        // Reached on every path, including exceptions; 3 identifies the call log scan.
        BackupEngine.access$6000(this.this$0, 3);
    }
}
