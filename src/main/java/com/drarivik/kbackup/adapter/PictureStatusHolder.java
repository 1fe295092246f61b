/*
 * Adds per-slot status overlay views to PictureViewHolder. PictureDetailAdapter.createChildHolder
 * looks them up and also gathers them into lists indexed by slot.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

// ViewHolder for picture list items with status indicators
public final class PictureStatusHolder extends PictureViewHolder {
    public ImageView leftImage;
    public View leftLayout;
    /**
     * Indexes 0, 1 and 2 hold the left, middle and right layouts, in that order.
     */
    public List<View> statusLayouts;
    public List<ImageView> statusImages;
    public ImageView middleImage;
    public View middleLayout;
    public ImageView rightImage;
    public View rightLayout;

    protected PictureStatusHolder() {
    }
}
