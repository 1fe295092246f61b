package com.drarivik.kbackup.engine;

final class BackupEngine$48 implements Runnable {


    final BackupEngine this$0;
    final long val$size;

    BackupEngine$48(BackupEngine backupEngine, long paramLong) {
        this.this$0 = backupEngine;
        this.val$size = paramLong;
    }

    @Override
    public final void run() {
        // Passes the captured size to pictures.load on the executing thread.
        this.this$0.appBackup2.stopTransfer(this.val$size);
    }
}
