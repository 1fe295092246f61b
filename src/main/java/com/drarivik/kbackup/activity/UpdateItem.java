/*
 * One queued animation: itemIndex points into the panel's item list, row and column give the page
 * and slot, and action is the visibility code read from that item, 2 to animate off and 1 to
 * animate on.
 */
package com.drarivik.kbackup.activity;

final class UpdateItem {
    final ItemUpdateQueue queue;
    public int itemIndex;
    public int row;
    public int column;
    public int action;
    
    /** 代表某个item的移动，比如说：第3根线上的第五个item需要移动 */
    UpdateItem(final ItemUpdateQueue queue, final int itemIndex, final int row, final int column, final int action) {
        this.queue = queue;
        this.itemIndex = itemIndex;
        this.row = row;
        this.column = column;
        this.action = action;
    }
}
