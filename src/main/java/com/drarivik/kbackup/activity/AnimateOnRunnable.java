/*
 * Animates the queued item's column on, with a true flag, on the panel's current page item; that
 * page item is read when the handler runs this, not when it is posted.
 */
package com.drarivik.kbackup.activity;

final class AnimateOnRunnable implements Runnable {
    final ItemUpdateQueue queue;
    final UpdateItem updateItem;

    AnimateOnRunnable(final ItemUpdateQueue queue, final UpdateItem updateItem) {
        this.queue = queue;
        this.updateItem = updateItem;
    }

    @Override
    public final void run() {
        queue.panel.currentPageItem.animateItem(this.updateItem.column, true);
    }
}
