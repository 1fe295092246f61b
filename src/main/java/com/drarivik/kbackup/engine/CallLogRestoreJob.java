/*
 * Wraps the engine's call log restore as a Callable, so an executor can run it and hand back its
 * result.
 */
package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

final class CallLogRestoreJob implements Callable {

    final BackupEngine engine;

    CallLogRestoreJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final Object call() throws Exception {
        return this.engine.callLogBackup.restore();
    }
}
