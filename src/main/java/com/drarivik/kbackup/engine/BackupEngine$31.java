package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.SdCardPathReport;

final class BackupEngine$31 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$31(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // A new SdCardPathReport is made per run; nothing is kept on the engine.
        new SdCardPathReport().reportSdCardFlag();
    }
}
