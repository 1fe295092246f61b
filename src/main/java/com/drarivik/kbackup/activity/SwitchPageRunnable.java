/*
 * Posted by ItemUpdateThread to scroll the panel's pager smoothly to a given page on the handler's
 * thread.
 */
package com.drarivik.kbackup.activity;

final class SwitchPageRunnable implements Runnable {
    final ItemUpdateQueue queue;
    final int page;

    SwitchPageRunnable(final ItemUpdateQueue queue, final int page) {
        this.queue = queue;
        this.page = page;
    }

    @Override
    public final void run() {
        queue.panel.viewPager.setCurrentItem(this.page, true);
    }
}
