package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images that holds at most the given number of bytes, dropping the
 * least recently used first.
 */
public class SimpleImageCache implements ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public SimpleImageCache(int maxBytes) {
        mCache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return null;
        }
        return mCache.put(key, bitmap);
    }

    @Override
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        return mCache.get(key);
    }

    @Override
    public void clearCache() {
        mCache.evictAll();
    }
}
