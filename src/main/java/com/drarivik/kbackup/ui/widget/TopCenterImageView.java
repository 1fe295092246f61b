/*
 * Scales its drawable so that it exactly fills the view's width, anchored at the top-left, so any
 * excess height runs off the bottom. It can also shift the image vertically, using translationY on
 * API 11 and above and by moving the view's frame on older releases.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

public class TopCenterImageView extends RecyclableImageView {
    /**
     * Computed once, when the class loads.
     */
    public static boolean isAPI11 = false;
    static {
        if (Build.VERSION.SDK_INT >= 11) {
            isAPI11 = true;
        }
    }
    protected int lastOffset;

    public TopCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    } 

    /**
     * Recomputes the scale on each frame change; for example, a 1080 px wide view with a 540 px
     * drawable gets a scale of 2 in both axes. With no drawable or a zero width, it falls straight
     * through to the superclass.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.setFrame(l, t, r, b);
        }
        Matrix matrix = getImageMatrix();
        final int width = r - l;
        if (width <= 0) {
            return super.setFrame(l, t, r, b);
        }
        final float scale = (float) width / (float) drawable.getIntrinsicWidth();
        matrix.setScale(scale, scale, 0f, 0f);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

    public void setTranslateYOffset(float offsetY) {
        if (isAPI11) {
            setTranslationY(offsetY);
        } else {
            translatePreICS(offsetY);
        }

    }

    /**
     * offsetTopAndBottom moves the view by a delta, so lastOffset holds the offset already
     * applied, which makes offsetY absolute. For example, 30 then 50 moves by 30 and then by 20,
     * and fractions are truncated, so 12.7 becomes 12.
     */
    private void translatePreICS(float offsetY) {
        offsetTopAndBottom((int) offsetY - lastOffset);
        lastOffset = (int) offsetY;
    }
}
