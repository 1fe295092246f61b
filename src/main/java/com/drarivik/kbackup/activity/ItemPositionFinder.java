/*
 * Finds the first item of a given type in the panel's item list and turns its list index into a
 * page (row) and a slot within the page (column), six slots per page. The results stay in the
 * fields after locate returns, for the caller to read.
 */
package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.adapter.ListItem;

final class ItemPositionFinder {
    final BackupBottomPanel panel;
    int itemId;
    int index;
    public int row;
    public int column;

    public ItemPositionFinder(final BackupBottomPanel backupBottomPanel) {
        this.panel = backupBottomPanel;
        this.itemId = -1;
        this.index = -1;
        this.row = -1;
        this.column = -1;
    }

    /** 查找该类型item所在的页(row)和页内位置(column)，每页6个 */
    public final boolean locate(final int n) {
        this.itemId = n;
        this.index = -1;
        if (panel.itemList != null) {
            int n3;
            for (n3 = 0; n3 < panel.itemList.size(); ++n3) {
                if (((ListItem)panel.itemList.get(n3)).type == this.itemId) {
                    this.index = n3;
                    break;
                }
            }
            if (index >= 0 && index < panel.itemList.size()) {
                // Example: index 13 gives row 13 / 6 = 2 and column 13 % 6 = 1.
                this.row = index / 6;
                this.column = index % 6;
                if ((row|column) != -1 && row*6+column+1 <= panel.itemList.size()) {
                	return true;
                }
                else {
                	return false;
                }
            }
            this.row = -1;
            this.column = -1;
            return false;
        }
        // With no item list, row and column keep whatever values they held before and false is
        // returned.
        return false;
    }
}
