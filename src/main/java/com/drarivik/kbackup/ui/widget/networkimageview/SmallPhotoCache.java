package com.drarivik.kbackup.ui.widget.networkimageview;

import com.drarivik.kbackup.define.KPictureDef;

/**
 * The one cache of picture and video thumbnails that the lists of the app share.
 */
public final class SmallPhotoCache extends SimpleImageCache {

    private static SmallPhotoCache sInstance;

    private SmallPhotoCache() {
        super(KPictureDef.thumbCacheBytes);
    }

    public static synchronized SmallPhotoCache getInstance() {
        if (sInstance == null) {
            sInstance = new SmallPhotoCache();
        }
        return sInstance;
    }
}
