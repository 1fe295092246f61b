package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端视频扫描
 *
 */
final class BackupEngine$21 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$21(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.this$0.cancelRequested) && (this.this$0.isFirstScan)) {
                // State is 1 while scanning and 2 after; if scan throws, it stays 1.
                this.this$0.taskQueue.setEngineState(1);
                this.this$0.deviceInfoStore.scanVideos(67108864);
                this.this$0.taskQueue.setEngineState(2);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in cloud video");
        }
        // Reached on every path, including exceptions; 15 identifies the video scan. The video
        // move page shows the scanned videos on this notice.
        BackupEngine.markLocalScanState(this.this$0, 15);
        this.this$0.taskQueue.enableRemoteCategory(2);
    }
}
