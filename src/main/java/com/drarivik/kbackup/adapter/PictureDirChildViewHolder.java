/*
 * Holds the views of one picture-directory row; the adapter fills it when it inflates the row and
 * keeps it as the row's tag for reuse.
 */
package com.drarivik.kbackup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.PictureCombineView;

final class PictureDirChildViewHolder {

    public ImageView iconView;

    public PictureCombineView pictureView;

    public TextView nameView;

    public TextView titleView;

    public ImageView checkBox;
    
    PictureDirChildViewHolder() {
        super();
    }

}
