/*
 * Key-to-bitmap store that NetworkImageView reads before loading and LoadTask fills afterwards.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap putBitmap(String key, Bitmap bitmap);
    Bitmap getBitmap(String key);
    void clearCache();
}
