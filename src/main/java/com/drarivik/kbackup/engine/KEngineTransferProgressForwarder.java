/*
 * TransferListener that forwards each progress event for one KEngineTransferTask to the engine's
 * backupTask, tagged with the task id and the last reported speed. onLength and onStart do
 * nothing.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.net.transfer.TransferListener;

class KEngineTransferProgressForwarder implements TransferListener {
    final /* synthetic */ KEngineTransferTask task;
    /**
     * Holds the latest rate from onSpeed; it starts at 0, so progress reported before any onSpeed
     * carries a speed of 0.
     */
    private long speed = 0;

    KEngineTransferProgressForwarder(KEngineTransferTask task) {
        this.task = task;
    }

    @Override
    public void onLength(long length) {
    }

    @Override
    public void onProgress(long current, long max) {
        if (this.task.engine.backupTask != null) {
            // max is not forwarded, and progress is dropped while backupTask is null.
            this.task.engine.backupTask.onTransferProgress(this.task.id, current, this.speed);
        }
    }

    @Override
    public void onSpeed(long rate) {
        this.speed = rate;
        // Fall back to a default rate when none is reported
        if (this.speed < 0) {
            this.speed = 4096;
        }
    }

    @Override
    public void onStart() {
    }
}
