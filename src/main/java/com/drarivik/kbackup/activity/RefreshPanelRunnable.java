/*
 * Posted by ItemUpdateThread after playback to run the panel's pager initialisation on the
 * handler's thread.
 */
package com.drarivik.kbackup.activity;

final class RefreshPanelRunnable implements Runnable {
    final ItemUpdateQueue queue;

    RefreshPanelRunnable(final ItemUpdateQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        queue.panel.initPager();
    }
}
