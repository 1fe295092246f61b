/*
 * Holds the views of a row of three picture cells, each with an item layout, a check layout, a
 * network image view and a check box. Each kind of view appears both as three numbered fields and
 * as a list, and is filled by the code that creates the holder.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

import java.util.List;

public class PictureViewHolder {
    public List<View> itemLayouts;
    public View itemLayout1;
    public View itemLayout2;
    public View itemLayout3;

    public List<View> checkLayouts;
    public View checkLayout1;
    public View checkLayout2;
    public View checkLayout3;

    public List<NetworkImageView> photoViews;
    public NetworkImageView photoView1;
    public NetworkImageView photoView2;
    public NetworkImageView photoView3;

    public List<ImageView> checkBoxes;
    public ImageView checkBox1;
    public ImageView checkBox2;
    public ImageView checkBox3;

    protected PictureViewHolder() {
    }
}
