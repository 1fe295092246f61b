/*
 * Runs the observer's debounced check: with a listener set and external storage present, it
 * reports a result code when the video count or newest timestamps moved.
 */
package com.drarivik.kbackup.observer;

import com.drarivik.kbackup.utils.StorageUtils;

final class ChangeRunnable implements Runnable {
    final VideoContentObserver observer;

    ChangeRunnable(VideoContentObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        // The || short-circuits, so when the count or modified time changed, the added-time
        // baseline is not refreshed in this pass.
        if (observer.engine != null && StorageUtils.hasExternalStorage() && (observer.checkBucketChange() || observer.checkVideoDirChange())) {
            // result code reported for a video change
            observer.engine.onResultCode(33554432);
        }
    }
}
