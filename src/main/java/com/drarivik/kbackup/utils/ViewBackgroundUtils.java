package com.drarivik.kbackup.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Backgrounds of views and snapshots of views as bitmaps.
 */
public final class ViewBackgroundUtils {

    /**
     * Sets the drawable resource as background and keeps the view's padding, which a new
     * background would otherwise replace.
     */
    public static void setBackground(View view, int resId) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static void setBackgroundResource(View view, int resId) {
        setBackground(view, resId);
    }

    /**
     * The view as drawn now, at its own size; null when it has no size yet.
     */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureViewBitmap(View view) {
        return captureView(view);
    }

    /**
     * The view drawn into a width x height bitmap, scaled to fill it.
     */
    public static Bitmap captureScaled(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        return bitmap;
    }
}
