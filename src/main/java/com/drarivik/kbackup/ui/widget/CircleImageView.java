/*
 * Clips the NetworkImageView's drawing to the largest circle centred in the view. The path is
 * rebuilt on each draw, so it follows any size change.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

/**
 * A NetworkImageView drawn inside a circle, for the photos of contacts.
 */
public class CircleImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One Path is reused to avoid an allocation per frame, and reset drops the previous
        // circle.
        mClipPath.reset();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // The canvas is saved before the clip and restored to that count after the parent draws,
        // so the circle does not clip anything drawn later on the canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
