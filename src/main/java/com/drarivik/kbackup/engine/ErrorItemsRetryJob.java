/*
 * Logs that a state change triggered automatic recovery, then has the engine retry the items it
 * holds as errors.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

final class ErrorItemsRetryJob implements Runnable {

    final BackupEngine engine;

    ErrorItemsRetryJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        KLog.debug(KLog.KLogFeature.alone, "状态变化触发自动恢复备份任务");
        this.engine.retryErrorItems();
    }
}
