/*
 * Posted by ItemUpdateThread after playback ends away from the first page, to move the panel's
 * pager back to page 0.
 */
package com.drarivik.kbackup.activity;

final class ResetPageRunnable implements Runnable {
    final ItemUpdateQueue queue;

    ResetPageRunnable(final ItemUpdateQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        queue.panel.viewPager.setCurrentItem(0);
    }
}
