/*
 * Keeps three matrices. baseMatrix fits and centres the drawable, zoomMatrix holds the user's
 * pinch, double-tap zoom and panning on top of it, and drawMatrix is their product, handed to the
 * ImageView. The scale field tracks the total zoom in zoomMatrix and stays between 1 and 3.
 * Touches feed a ScaleGestureDetector and a GestureDetector. A new drawable or a changed frame
 * resets to the fitted view, because the base fit depends on both.
 */
package com.drarivik.kbackup.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

/**
 * A picture of the preview pager: loads like NetworkImageView and can be zoomed with two fingers
 * or a double tap, and moved while zoomed. A single tap goes to the OnPhotoTapListener with the
 * tap's place as a fraction of the view, 0 to 1.
 */
public class PhotoView extends NetworkImageView {

    /**
     * Told of a single tap on the picture.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(android.view.View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Total zoom relative to the fitted picture. zoomBy keeps it in step with zoomMatrix, and
     * resetZoom sets both back to 1.
     */
    private float scale = MIN_SCALE;

    private OnPhotoTapListener tapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type makes the ImageView draw through the matrix set in applyMatrix instead
        // of fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor is the change since the previous event, so successive
                        // calls multiply into the total scale.
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    // The check avoids dividing by zero before layout. A tap at x 540 in a 1080 px
                    // wide view gives 0.5.
                    float x = getWidth() > 0 ? e.getX() / getWidth() : 0f;
                    float y = getHeight() > 0 ? e.getY() / getHeight() : 0f;
                    tapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap zooms to 2x on the tap and back to fit from any zoom.
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(MID_SCALE / scale, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > MIN_SCALE) {
                    // The pan is added after the zoom scale, so the picture moves by the finger's
                    // distance in screen pixels.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }
                // Returning false at fit size leaves the scroll unconsumed.
                return false;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture has a different intrinsic size, so the fit is recomputed and any zoom is
        // dropped.
        resetZoom();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of size or position resets, so a layout pass with the same frame
        // keeps the user's zoom.
        if (changed) {
            resetZoom();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the view keeps the gesture, so the pager does not page under the finger.
        if (scale > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the rest of the gesture coming to the detectors, including
        // the follow-up events of a double tap.
        return true;
    }

    /**
     * Back to the whole picture fitted and centred in the view.
     */
    public void resetZoom() {
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (zoomMatrix == null) {
            return;
        }
        scale = MIN_SCALE;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout, or with a drawable that has no intrinsic size, the base matrix stays the
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // A 2000 x 1000 picture in a 1080 x 1920 view gives min(0.54, 1.92) = 0.54. It is
            // drawn 1080 x 540 and moved down (1920 - 540) / 2 = 690.
            float fit = Math.min(viewWidth / dw, viewHeight / dh);
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((viewWidth - dw * fit) / 2f, (viewHeight - dh * fit) / 2f);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is clamped rather than the result, so the matrix and scale stay in step. At
        // scale 2.5 a pinch factor of 1.5 becomes 1.2, ending at exactly 3.
        float target = scale * factor;
        if (target < MIN_SCALE) {
            factor = MIN_SCALE / scale;
        } else if (target > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        }
        scale *= factor;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        // Coming back to 1 resets fully, which drops any pan so the picture returns to the centre.
        if (scale <= MIN_SCALE) {
            resetZoom();
        } else {
            applyMatrix();
        }
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // Base first, then zoom, so the zoom's focus points and pans act in view coordinates, the
        // same coordinates as the gesture positions.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
