package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.net.request.StatusListener;

/**
 * Mirrors transfer events into the owner's items map: onStatus sets state 1, range updates set
 * bytes received, and onCount sets state 2. Keys not in the map, such as cancelled ones, leave it
 * untouched. Every event is then handed to the owner's progress listener, which reports it to the
 * engine.
 */
final class DownloadResultListener implements StatusListener {

    final AppDownloadManager owner;

    private DownloadResultListener(AppDownloadManager owner) {
        this.owner = owner;
    }

    DownloadResultListener(AppDownloadManager owner, byte dummy) {
        this(owner);
    }

    @Override
    public void onStatus(String posId) {
        // Same lock as AppDownloadManager uses on items.
        synchronized (owner.items) {
            AppsItem item = owner.items.get(posId);

            if (item != null) {
                item.setTransferState(1);
            }
        }
        owner.progressListener.onStatus(posId);
    }

    @Override
    public void onRangeProgress(String posId, long recvSize, long totalSize) {
        synchronized (owner.items) {
            AppsItem item = owner.items.get(posId);
            if (item != null) {
                item.setTransferSize(recvSize);
            }
        }
        owner.progressListener.onRangeProgress(posId, recvSize, totalSize);
    }

    @Override
    public void onCount(String posId, int recvCount) {
        synchronized (owner.items) {
            AppsItem item = owner.items.get(posId);
            if (item != null) {
                item.setTransferState(2);
            }
        }
        owner.progressListener.onCount(posId, recvCount);
    }

}
