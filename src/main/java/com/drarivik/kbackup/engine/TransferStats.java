package com.drarivik.kbackup.engine;

/**
 * Item counts and sizes for one category, tied to the dispatcher that owns it. The fields are
 * package-visible, so code in this package may bypass the setters.
 */
final class TransferStats {
    long totalCount;
    long succeedCount;
    long failedCount;
    private int state;
    long succeedSize;
    private long failedSize;
    final BackupEngineEventDispatcher owner;
    public TransferStats(BackupEngineEventDispatcher tm) {
        this.owner = tm;
        this.totalCount = 0;
        this.succeedCount = 0;
        this.failedCount = 0;
        this.succeedSize = 0;
        this.failedSize = 0;
        // The state starts at 3, and every count and size starts at 0.
        this.state = 3;
    }
    public final long getTotalCount() {
        return totalCount;
    }
    public final void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
    public final long getSucceedCount() {
        return succeedCount;
    }
    public final void setSucceedCount(long succeedCount) {
        this.succeedCount = succeedCount;
    }
    public final long getFailedCount() {
        return failedCount;
    }
    public final void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
    }
    public final int getState() {
        return state;
    }
    public final void setState(int state) {
        this.state = state;
    }
    public final long getSucceedSize() {
        return succeedSize;
    }
    public final void setSucceedSize(long succeedSize) {
        this.succeedSize = succeedSize;
    }
    public final long getFailedSize() {
        return failedSize;
    }
    public final void setFailedSize(long failedSize) {
        this.failedSize = failedSize;
    }
}
