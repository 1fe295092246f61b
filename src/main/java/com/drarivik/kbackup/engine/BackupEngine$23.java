package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;

final class BackupEngine$23 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$23(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        if (this.this$0.isIdle()) {
            // Source 2 is set before reportCheckup; nothing runs when not ready.
            CheckupKeysStat.getInstance().setSource((byte) 2);
            this.this$0.reportCheckup();
        }
    }
}
