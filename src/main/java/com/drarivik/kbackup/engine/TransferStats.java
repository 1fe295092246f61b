package com.drarivik.kbackup.engine;

/**
 * Byte counters for one transfer, tied to the dispatcher that owns it. The fields are
 * package-visible, so code in this package may bypass the setters.
 */
final class TransferStats {
    long totalBytes;
    long doneBytes;
    long skippedBytes;
    private int state;
    long failedBytes;
    private long lastUpdate;
    final BackupEngineEventDispatcher owner;
    public TransferStats(BackupEngineEventDispatcher tm) {
        this.owner = tm;
        this.totalBytes = 0;
        this.doneBytes = 0;
        this.skippedBytes = 0;
        this.failedBytes = 0;
        this.lastUpdate = 0;
        // The state starts at 3, and every counter and the last update time start at 0.
        this.state = 3;
    }
    public final long getTotalBytes() {
        return totalBytes;
    }
    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
    public final long getDoneBytes() {
        return doneBytes;
    }
    public final void setDoneBytes(long doneBytes) {
        this.doneBytes = doneBytes;
    }
    public final long getSkippedBytes() {
        return skippedBytes;
    }
    public final void setSkippedBytes(long skippedBytes) {
        this.skippedBytes = skippedBytes;
    }
    public final int getState() {
        return state;
    }
    public final void setState(int state) {
        this.state = state;
    }
    public final long getFailedBytes() {
        return failedBytes;
    }
    public final void setFailedBytes(long failedBytes) {
        this.failedBytes = failedBytes;
    }
    public final long getLastUpdate() {
        return lastUpdate;
    }
    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
