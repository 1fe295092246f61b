/*
 * One picture directory row: checked mirrors membership in PictureDirAdapter's selectedPaths, and
 * count and size feed its selection totals.
 */
package com.drarivik.kbackup.adapter;

import android.graphics.drawable.Drawable;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public final class PictureDirInfo {
    public boolean checked;
    public String path;
    public String name;
    public long count;
    public long size;
    public List<Picture> pictures;
    public Drawable icon;
}
