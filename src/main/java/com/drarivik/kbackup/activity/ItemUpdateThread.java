/*
 * Plays an ItemUpdateQueue off the UI thread, taking entries in runs that share a page. For each
 * run it posts a page switch when needed, points the panel at that page and posts the animations,
 * then pauses 800 ms. It then posts a reset to the first page and a rebuild of the pager.
 */
package com.drarivik.kbackup.activity;

import android.os.SystemClock;

import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.tasklist.MainBottomFragment;

/**
 * 更新木块的线程。一个更新线程对应一个tab容器。
 */
final class ItemUpdateThread extends Thread {
    final ItemUpdateQueue queue;

    ItemUpdateThread(final ItemUpdateQueue itemUpdateQueue) {
        this.queue = itemUpdateQueue;
    }

    @Override
    public final void run() {
        // If another run already holds the latch, this thread exits at once without playing
        // anything; the finally block releases the latch even if playback throws.
        if (queue.panel.statsCollector.tryAcquire()) {
            try {
                if (queue.panel.itemList != null && queue.panel.pageList != null && queue.updateItems != null) {
                    for (int i = 0; i < queue.updateItems.size(); ++i) {
                        // 同一页上连续的item一起处理
                        final int row = queue.updateItems.get(i).row;
                        int index = i;
                        // Only adjacent entries are grouped, so a page that comes back after a
                        // different page forms a new run. Example: rows 0,0,1,0 give the runs 0–1,
                        // 2 and 3.
                        for (int j = i + 1; j < queue.updateItems.size(); ++j) {
                            if (row == queue.updateItems.get(j).row) {
                                index = j;
                            }
                            else {
                                break;
                            }
                        }
                        if (row != queue.panel.viewPager.getCurrentItem()) {
                            queue.panel.handler.post(new SwitchPageRunnable(queue, row));
                        }
                        queue.panel.currentPageItem = queue.panel.pageList.get(row);
                        for (int k = i; k <= index; ++k) {
                            final UpdateItem updateItem = queue.updateItems.get(k);
                            final ListItem listItem = (ListItem)queue.panel.itemList.get(updateItem.itemIndex);
                            if (2 == updateItem.action) {
                                queue.panel.handler.post(new AnimateOffRunnable(queue, updateItem));
                                // Visibility is changed at once on this thread, 2 becoming 0 and 1
                                // becoming 3, before the posted animation has run.
                                listItem.visibility = 0;
                            }
                            else if (1 == updateItem.action) {
                                queue.panel.handler.post(new AnimateOnRunnable(queue, updateItem));
                                listItem.visibility = 3;
                            }
                        }
                        // Skips to the last entry of the run; the loop increment then moves to the
                        // first entry of the next run.
                        i = index;
                        SystemClock.sleep(800L);
                    }
                    if (queue.updateItems != null && queue.updateItems.size() > 0) {
                        final int currentItem = queue.panel.viewPager.getCurrentItem();
                        if (currentItem > 0 && queue.panel.handler != null) {
                            // When playback ends away from the first page, the pager is reset
                            // after 200 ms and the rebuild waits 500 ms instead of 200 ms.
                            queue.panel.handler.postDelayed(new ResetPageRunnable(queue), 200L);
                        }
                        if (queue.panel.handler != null) {
                        	queue.panel.handler.postDelayed(new RefreshPanelRunnable(queue), (currentItem > 0) ? 500L : 200L);
                        }
                    }
                }
            }
            finally {
                queue.panel.statsCollector.release();
            }
        }
    }
}
