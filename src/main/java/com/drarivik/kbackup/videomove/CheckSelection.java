/*
 * Selection record: a status plus the sizes of individually selected and unselected items, each
 * keyed by an integer ID.
 */
package com.drarivik.kbackup.videomove;

import android.util.SparseArray;

/**
 * 选择记录
 * 记录当前选择状态和对应的未选中和已选择的项目大小
 */
public final class CheckSelection {
    public CheckView.CheckStatus status;
    //已选项目的大小，以ID为键
    public SparseArray<Long> selectedSizes = new SparseArray<Long>();
    //未选项目的大小，以ID为键
    public SparseArray<Long> unselectedSizes = new SparseArray<Long>();
}
