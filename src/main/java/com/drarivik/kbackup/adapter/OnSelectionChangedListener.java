package com.drarivik.kbackup.adapter;

/**
 * Receives the selected count and size over all selectable groups after each selection change.
 */
public interface OnSelectionChangedListener {
    /**
     * 选择的项变更通知
     * 
     * @param count: 数量
     * @param size: 大小
     */
	void onSelectionChanged(int count, long size);
}
