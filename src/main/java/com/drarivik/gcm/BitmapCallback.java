/*
 * Receives the bitmap an icon download produced; the bitmap may be null.
 */
package com.drarivik.gcm;

import android.graphics.Bitmap;

interface BitmapCallback {
    void onBitmapLoaded(final Bitmap bitmap);
}
