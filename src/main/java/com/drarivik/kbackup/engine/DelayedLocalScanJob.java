/*
 * Timer task that logs, then starts the engine's local data scan, but only while isFirstScan is
 * set.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

import java.util.TimerTask;

final class DelayedLocalScanJob extends TimerTask {

    final BackupEngine engine;

    DelayedLocalScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        KLog.info(KLog.KLogFeature.alone, "==========run delay scan task===========");
        if (this.engine.isFirstScan)
            try {
                // Scan exceptions are dropped so they never escape into the Timer, which would
                // stop running its tasks.
                BackupEngine.scanLocalData(this.engine);
            } catch (Exception localException) {
            }
    }
}
