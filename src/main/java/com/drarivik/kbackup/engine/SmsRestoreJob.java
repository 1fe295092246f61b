/*
 * Callable that returns the result of the engine's contactBackup restore, so the restore can run
 * on an executor.
 */
package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

final class SmsRestoreJob implements Callable {
    final BackupEngine engine;

    SmsRestoreJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final Object call() throws Exception {
        return this.engine.contactBackup.restore();
    }
}
