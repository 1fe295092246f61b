package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

/**
 * 云端视频扫描
 *
 */
final class CloudVideoScanJob implements Runnable {

    final BackupEngine engine;

    CloudVideoScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            if ((!this.engine.cancelRequested) && (this.engine.isFirstScan)) {
                // State is 1 while scanning and 2 after; if scan throws, it stays 1.
                this.engine.taskQueue.setEngineState(1);
                this.engine.deviceInfoStore.scanVideos(67108864);
                this.engine.taskQueue.setEngineState(2);
            }
        } catch (Exception localException) {
            KLog.error(KLog.KLogFeature.alone, "exception in cloud video");
        }
        // Reached on every path, including exceptions; 15 identifies the video scan. The video
        // move page shows the scanned videos on this notice.
        BackupEngine.markCloudScanDone(this.engine, 15);
        this.engine.taskQueue.enableRemoteCategory(2);
    }
}
