/*
 * Delayed job that reports result code 2097152 when external storage is present and
 * hasMusicChanged finds a difference; without a listener it does nothing, not even refresh the
 * snapshot.
 */
package com.drarivik.kbackup.observer;

import com.drarivik.kbackup.utils.StorageUtils;

final class MusicRefreshTask implements Runnable {
    final MusicObserver owner;

    MusicRefreshTask(MusicObserver observer) {
        this.owner = observer;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
        	if (StorageUtils.hasExternalStorage() && owner.hasMusicChanged()) {
        		owner.listener.onResultCode(2097152);
			}
        }
    }
}
