package com.drarivik.kbackup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the icon, name, date and size views of one text list row, filled by the code that creates
 * it.
 */
public class TextViewHolder {

    // 图标
    public ImageView iconImage;
    // 名称
    public TextView nameText;
    // 日期
    public TextView dateText;
    // 大小
    public TextView sizeText;

    protected TextViewHolder() {
    }

}
