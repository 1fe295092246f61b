/*
 * Caches a group row's views in that row's tag. MusicDetailAdapter fills it once per inflated view
 * and clears its click listeners when the view is reused.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

//组
public final class GroupViewHolder {
    protected GroupViewHolder() {}
    
    public TextView nameView;
    public TextView countView;
    public TextView infoView;
    public ImageView iconView;
    public CheckBox checkBox;
    public View upline;
    public View underline;
}
