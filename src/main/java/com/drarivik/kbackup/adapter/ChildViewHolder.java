/*
 * Caches a child row's views in that row's tag, so MusicDetailAdapter looks them up once per
 * inflated view. detailLayout may stay null.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 子类项显示管理,优化列表滑动性能
 * 
 */
public final class ChildViewHolder {
    protected ChildViewHolder() {
        // do nothing
    }
    
    public TextView nameView = null;
    public TextView artistView = null;
    public TextView sizeView = null;
    public View detailLayout = null;
    public CheckBox checkBox = null;
    public View underline = null;
}
