package com.drarivik.kbackup.engine;

/**
 * 日程表扫描
 *
 */
final class BackupEngine$2 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$2(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            long l1 = System.currentTimeMillis();
            // The scan result is not kept; only its elapsed time is recorded.
            this.this$0.appBackup.scan(49152, true);
            int i = (int) (System.currentTimeMillis() - l1);
            // Shares the local scan time with the local alarm and bookmark scans.
            this.this$0.kinfocReporter.addPhoneOtherTime(i);
        } catch (Exception localException) {
        } finally {
            // In finally, so code 4 is reported even when the scan throws.
            BackupEngine.markCloudScanState(this.this$0, 4);
        }
    }
}
