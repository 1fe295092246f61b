/*
 * Runnable that stores a data type, a force flag and a silent flag, then clears the engine's
 * cancel request and rescans changed data with those three values.
 */
package com.drarivik.kbackup.engine;

final class DataChangeRescanJob implements Runnable {

    final BackupEngine engine;
    final boolean forceFlag;
    final boolean silent;
    final int type;

    /**
     * Arguments arrive as type, forceFlag, silent, the same order rescanChangedData takes them.
     */
    DataChangeRescanJob(BackupEngine backupEngine, int type, boolean forceFlag, boolean silent) {
        this.engine = backupEngine;
        this.type = type;
        this.forceFlag = forceFlag;
        this.silent = silent;
    }

    @Override
    public final void run() {
        // clearCancelRequest runs first, then rescanChangedData gets type, forceFlag and silent.
        BackupEngine.clearCancelRequest(this.engine);
        BackupEngine.rescanChangedData(this.engine, this.type, this.forceFlag, this.silent);
    }
}
