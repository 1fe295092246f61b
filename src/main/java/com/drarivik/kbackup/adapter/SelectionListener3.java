package com.drarivik.kbackup.adapter;

// Notified with the checked count and size when the selection changes
public interface SelectionListener3 {
    /**
     * Called after a selection change with the check helper's current totals.
     */
    void onSelectionChanged(long checkedCount, long checkedSize);
}
