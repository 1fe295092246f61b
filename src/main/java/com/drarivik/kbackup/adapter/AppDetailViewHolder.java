/*
 * Holds the views of one app row, so AppDetailAdapter looks them up once in createChildHolder and
 * reuses them on every bind.
 */
package com.drarivik.kbackup.adapter;

import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

public final class AppDetailViewHolder extends DetailViewHolder {
    public TextView cloudVersionView;
    public TextView localVersionView;
    public NetworkImageView iconView;
    public TextView nameView;
    public TextView sizeView;

    protected AppDetailViewHolder() {
    }
}
