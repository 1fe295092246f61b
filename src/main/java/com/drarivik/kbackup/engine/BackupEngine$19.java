package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端相册扫描
 *
 */
final class BackupEngine$19 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$19(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            // Skipped when cancelled or not running; completion is still reported below.
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                this.this$0.appStatus = this.this$0.appBackup2.scanPictures(128, true);
                int i = (int) (System.currentTimeMillis() - l1);
                // Pictures have their own timer, unlike the calendar, alarm, bookmark and
                // dictionary scans.
                this.this$0.kinfocReporter.setCloudPictureTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in scan cloud picture");
        }
        // Reached on every path, including exceptions; 12 identifies the picture scan.
        BackupEngine.markLocalScanState(this.this$0, 12);
    }
}
