/*
 * Turns transfer events for a BlockTask into BlockListener calls, choosing by the event's
 * buffer-size code. It also keeps the task's running byte count, so that after a reset, progress
 * is reported only once the count passes the furthest point reached before.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.kbackup.net.listener.TaskCallback;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.utils.PictureUtils.DecryptStatus;

public final class TransferProgressListener implements TaskCallback {
    final BlockTask task;

    public TransferProgressListener(BlockTask blockTask) {
        task = blockTask;
    }

    @Override
	public final void onTask(TransferTask transferTask) {
        switch(transferTask.getBufferSize()) {
            default:
                break;

            case 8:
                if(task.listener != null) {
                    task.listener.onBlockData(task.taskId, task.number, transferTask);
                }
                break;

            case 4:
                if(task.listener != null) {
                    task.listener.onBlockData(task.taskId, task.number, transferTask);
                }
                break;

            // Code 32 keeps the larger of the running count and the previous peak, then restarts
            // the count at zero.
            case 32:
                if(task.bytesTransferred > task.peakBytes) {
                    task.peakBytes = task.bytesTransferred;
                }
                task.bytesTransferred = 0L;
                break;

            case 128: 
                if (task.listener != null) {
                	transferTask.setDecryptStatus(DecryptStatus.REPAIRED);
                	task.listener.onBlockData(task.taskId, task.number, transferTask);
                }
                break;
            case 64: 
                // With a peak of 0, chunks of 100 and 200 are both reported. After a 32 event sets
                // the peak to 300, chunks of 100 and 250 report only the 250, when the count
                // reaches 350. The reported value is the chunk's own amount, not the running
                // total.
                task.bytesTransferred = task.bytesTransferred + transferTask.getId();
                if(task.listener != null && task.bytesTransferred > task.peakBytes) {
                    task.listener.onBlockProgress(task.taskId, task.number, transferTask.getId());
                }
                break;
        }
    }
}
