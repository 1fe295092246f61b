package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

import java.util.TimerTask;

final class BackupEngine$25 extends TimerTask {

    final BackupEngine this$0;

    BackupEngine$25(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        KLog.info(KLog.KLogFeature.alone, "==========run delay scan task===========");
        // Read when the timer fires, so disabling after scheduling still stops the scan.
        if (this.this$0.isFirstScan)
            try {
                // Swallowed because an uncaught exception would end the Timer thread and its later
                // tasks.
                BackupEngine.scanLocalData(this.this$0);
            } catch (Exception localException) {
            }
    }
}
