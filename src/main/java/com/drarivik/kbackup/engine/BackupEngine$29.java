package com.drarivik.kbackup.engine;

final class BackupEngine$29 implements Runnable {

    final BackupEngine this$0;
    final boolean val$forceFlag;
    final boolean val$silent;
    final int val$type;

    BackupEngine$29(BackupEngine backupEngine, int paramInt, boolean forceFlag, boolean silent) {
        this.this$0 = backupEngine;
        this.val$type = paramInt;
        this.val$forceFlag = forceFlag;
        this.val$silent = silent;
    }

    @Override
    public final void run() {
        // access$4000 runs first, then access$5300 gets type, forceFlag and silent.
        BackupEngine.clearCancelRequest(this.this$0);
        BackupEngine.rescanChangedData(this.this$0, this.val$type, this.val$forceFlag, this.val$silent);
    }
}
