/*
 * Callback through which the cloud list reports a category item whose checked state the user
 * changed.
 */
package com.drarivik.kbackup.adapter;

public interface CloudItemListener {
    /**
     * CategoryItem状态变化回调接口
     *
     * @param item
     */
    void onItemChanged(CategoryItem item);
}
