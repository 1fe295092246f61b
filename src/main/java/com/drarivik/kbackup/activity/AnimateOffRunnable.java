/*
 * Animates the queued item's column off, with a false flag, on the panel's current page item; that
 * page item is read when the handler runs this, not when it is posted.
 */
package com.drarivik.kbackup.activity;

final class AnimateOffRunnable implements Runnable {
    final ItemUpdateQueue queue;
    final UpdateItem updateItem;

    AnimateOffRunnable(final ItemUpdateQueue queue, final UpdateItem updateItem) {
        this.queue = queue;
        this.updateItem = updateItem;
    }

    @Override
    public final void run() {
        queue.panel.currentPageItem.animateItem(this.updateItem.column, false);
    }
}
