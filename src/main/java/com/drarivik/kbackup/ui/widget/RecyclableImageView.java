package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the bitmap it was given, passed first through an optional ImageScaler, so
 * that the owner can recycle it with recycleImageBitmap() when the screen goes away.
 */
public class RecyclableImageView extends ImageView {

    /**
     * Turns the bitmap handed to setImageBitmap into the one the view shows and owns.
     */
    public interface ImageScaler {
        Bitmap scaleBitmap(Bitmap bitmap);
    }

    private ImageScaler mImageScaler;
    private Bitmap mImageBitmap;

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageScaler(ImageScaler scaler) {
        mImageScaler = scaler;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Bitmap shown = bitmap;
        if (bitmap != null && mImageScaler != null) {
            shown = mImageScaler.scaleBitmap(bitmap);
        }
        Bitmap old = mImageBitmap;
        mImageBitmap = shown;
        super.setImageBitmap(shown);
        // The previous bitmap is ours only when the scaler made it.
        if (mImageScaler != null && old != null && old != shown && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * Drops the shown bitmap and recycles it.
     */
    public void recycleImageBitmap() {
        Bitmap old = mImageBitmap;
        mImageBitmap = null;
        super.setImageBitmap(null);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }
}
