/*
 * Builds the list of items that must animate on or off from the panel's item list, tagging each
 * with its page and slot, and hands that list to an ItemUpdateThread to play. The list is filled
 * only once, at construction. Only items whose visibility is 1 or 2 are queued, and that value is
 * carried as the action.
 */
package com.drarivik.kbackup.activity;

import java.util.ArrayList;

import com.drarivik.kbackup.adapter.ListItem;


final class ItemUpdateQueue {
    final BackupBottomPanel panel;
	/** 更新队列 */
    ArrayList<UpdateItem> updateItems;

    /**
     * 针对某个tab容器进行更新队列的创建。
     * @param backupBottomPanel
     */
    ItemUpdateQueue(final BackupBottomPanel backupBottomPanel) {
        panel = backupBottomPanel;
        updateItems = null;
        rebuild();
    }

    /**
     * Plays the queued updates on their own thread, one page group at a time.
     */
    final void start() {
        new ItemUpdateThread(this).start();
    }

    private void rebuild() {
        if (updateItems == null) {
            updateItems = new ArrayList<UpdateItem>();
        }
        else {
            updateItems.clear();
        }
        if (panel.itemList != null) {
            for (int i = 0; i < panel.itemList.size(); ++i) {
                final ListItem listItem = (ListItem)panel.itemList.get(i);
                // The lookup is by type and returns the first item of that type, so two items that
                // share a type are both given that first item's row and column.
                final ItemPositionFinder itemPositionFinder = new ItemPositionFinder(panel);
                // 该item是否存在
                if (itemPositionFinder.locate(listItem.type)) {
                    // 记录该item所在的页
                    panel.currentPageItem = panel.pageList.get(itemPositionFinder.row);

                    if (2 == listItem.visibility) {
                        // itemIndex stores the loop index i, not the index found by the lookup;
                        // the thread later uses it to update this item's visibility.
                        updateItems.add(new UpdateItem(this, i, itemPositionFinder.row, itemPositionFinder.column, 2));
                    }
                    else if (1 == listItem.visibility) {
                        updateItems.add(new UpdateItem(this, i, itemPositionFinder.row, itemPositionFinder.column, 1));
                    }
                }
            }
        }
    }
}
