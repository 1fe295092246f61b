/*
 * A non-blocking latch with one holder: tryAcquire returns true only to the caller that found it
 * free, and release clears it and returns whether it was held.
 */
package com.drarivik.kbackup.activity;

final class TryLatch {
	/** 是否更新中*/
    private boolean updating = false;

    final synchronized boolean tryAcquire() {
        final boolean b = !updating;
        updating = true;
        return b;
    }
    final synchronized boolean release() {
        final boolean updating = this.updating;
        this.updating = false;
        return updating;
    }
}
