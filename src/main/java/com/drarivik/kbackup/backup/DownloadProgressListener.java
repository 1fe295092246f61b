/*
 * Reports download events to the owner's TaskListener, always under type code 13. A status event
 * becomes onMessageSize with size 0. A range update becomes onFileDetail with -1 as its last
 * argument. A count becomes onBatchMessage. The paused flag is cleared on status and set on count,
 * which also records the latest count value.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.net.request.StatusListener;

final class DownloadProgressListener implements StatusListener {

    final AppDownloadManager owner;
    private boolean paused;
    private int progress;

    private DownloadProgressListener(AppDownloadManager owner) {
        this.owner = owner;
        paused = false;
        progress = -1;
    }

    DownloadProgressListener(AppDownloadManager owner, byte dummy) {
        this(owner);
    }

    @Override
    public void onStatus(String posId) {
        paused = false;
        owner.engine.onMessageSize(13, posId, 0L);
    }

    @Override
    public void onRangeProgress(String posId, long recvSize, long totalSize) {
        owner.engine.onFileDetail(13, posId, recvSize, totalSize, -1L);
    }

    @Override
    public void onCount(String posId, int progress) {
        paused = true;
        this.progress = progress;
        owner.engine.onBatchMessage(13, posId, progress);
    }
}
