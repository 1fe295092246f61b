/*
 * Callback through which items report a selection change as an integer value.
 */
package com.drarivik.kbackup.videomove;

/**
 * 页面之间，ListView之间选择状态对应关系接口
 */
public interface ItemSelectionListener {
    public void onItemSelected(int value);
}
