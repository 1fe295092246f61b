/*
 * Keeps the icon, name and URL views of one bookmark row so binding does not look them up again.
 */
package com.drarivik.kbackup.adapter;

import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

public final class BookmarkViewHolder extends DetailViewHolder {

    public NetworkImageView photoView;// 图标
    public TextView nameView;// 名字
    public TextView urlView;// url

    protected BookmarkViewHolder() {
    }
}
