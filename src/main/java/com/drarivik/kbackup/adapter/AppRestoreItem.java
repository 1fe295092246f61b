package com.drarivik.kbackup.adapter;

import android.graphics.Bitmap;

// Data item for app restore list
public final class AppRestoreItem {
    /**
     * widthRatio scales the progress view's width against the cached row width.
     */
    public Bitmap icon;
    public int progress;
    public String packageName;
    public String appName;
    public float widthRatio;
    public int uin;
}
