package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

final class BackupEngine$34 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$34(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        KLog.debug(KLog.KLogFeature.alone, "状态变化触发自动恢复备份任务");
        // Starts autoRestore on the executing thread; the log line marks a state-change trigger.
        this.this$0.retryErrorItems();
    }
}
