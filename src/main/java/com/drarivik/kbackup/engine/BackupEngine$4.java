package com.drarivik.kbackup.engine;

/**
 * 书签扫描
 *
 */
final class BackupEngine$4 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$4(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            long l1 = System.currentTimeMillis();
            // The scan result is not kept; only its elapsed time is recorded.
            this.this$0.audioScanner.scanBookmarks(1024, true);
            int i = (int) (System.currentTimeMillis() - l1);
            // Shares the local scan time with the local calendar and alarm scans.
            this.this$0.kinfocReporter.addPhoneOtherTime(i);
        } catch (Exception localException) {
        } finally {
            // In finally, so code 10 is reported even when the scan throws.
            BackupEngine.markCloudScanState(this.this$0, 10);
        }
    }
}
