package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

final class BackupEngine$39 implements Callable {

    final BackupEngine this$0;

    BackupEngine$39(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final Object call() throws Exception {
        // The call log sync result becomes the value of this Callable.
        return this.this$0.callLogBackup.restore();
    }
}
