/*
 * Holds an album row's icon, title, subtitle, thumbnail and header views as public fields. The
 * constructor sets none of them.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//组,专辑
public final class AlbumHolder extends DetailViewHolder {
    protected AlbumHolder() {
        // do nothing
    }
    
    public ImageView icon;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumb;
    public View header;
}
