/*
 * Holds one directory row's views, stored as the row tag by PictureDirAdapter.getView; the picture
 * view's height and cache are configured once, when the holder is created.
 */
package com.drarivik.kbackup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.PictureCombineView;

final class PictureDirViewHolder {
    final PictureDirAdapter adapter;
    public TextView nameView;
    public TextView titleView;
    public TextView countView;
    public ImageView iconView;
    public ImageView checkView;
    public PictureCombineView pictureView;
	public TextView tipsView;

    PictureDirViewHolder(PictureDirAdapter adapter) {
        this.adapter = adapter;
    }
}
