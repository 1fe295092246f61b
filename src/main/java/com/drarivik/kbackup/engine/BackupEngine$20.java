package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端音乐扫描
 *
 */
final class BackupEngine$20 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$20(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                long l1 = System.currentTimeMillis();
                // Unlike most cloud scans, the result is not stored on the engine.
                this.this$0.appRestorer.scanMusic(4194304, true);
                BackupEngine.resetBookmarkStatus(this.this$0);
                long l2 = System.currentTimeMillis();
                // The timing covers access$3300 as well as the scan.
                int i = (int) (l2 - l1);
                this.this$0.kinfocReporter.setCloudMusicTime(i);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in cloud music");
        }
        // Reached on every path, including exceptions; 14 identifies the music scan.
        BackupEngine.markLocalScanState(this.this$0, 14);
    }
}
