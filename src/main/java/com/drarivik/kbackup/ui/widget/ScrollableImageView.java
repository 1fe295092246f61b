/*
 * Shows a vertically scrolling window of a bitmap, with an optional translucent overlay and a fade
 * toward the bottom edge. setOriginalImage stores the source and a first copy. handleScroll
 * replaces the copy with a view-sized crop taken at an offset from the scroll distance. onDraw
 * composites the crop, the overlay and the fade in an offscreen bitmap before drawing it.
 * recycleBitmap frees both bitmaps, after which nothing is drawn.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.kbackup.R;

/**
 * Can draw scrollable image and gradient
 */
public class ScrollableImageView extends View {

    private Bitmap mScrollableImage;
    private Bitmap mOriginalImage;

    /**
     * Width in pixels of each crop taken from the original. It has to be set before handleScroll
     * and must fit inside the original's width.
     */
    private int mScreenWidth;

    private Paint mBgPaint;

    private int mGradientHeight;
    private Paint mGradientPaint;

    private boolean isNeedDrawAlphaLayer = true;

    private static final int MAX_GRADIENT_HEIGHT = 80;

    private Paint mAlphaPaint;

    public ScrollableImageView(Context context) {
        this(context, null);
        init();
    }

    public ScrollableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public ScrollableImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBgPaint = new Paint();

        mGradientPaint = new Paint();
        // DST_IN keeps what is already drawn and multiplies its alpha by the shader's alpha, so
        // the gradient acts as a mask rather than as paint.
        mGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mAlphaPaint = new Paint();
        mAlphaPaint.setAntiAlias(true);
        mAlphaPaint.setColor(getResources().getColor(R.color.user_profile_blue_alpha_bg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScrollableImage != null) {
            int w = getWidth();
            int h = getHeight();

            // Compositing happens offscreen so the DST_IN mask affects only this image and not
            // whatever lies under the view on the real canvas.
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(result);
            newCanvas.drawBitmap(mScrollableImage, 0, 0, mBgPaint);

            if (isNeedDrawAlphaLayer) {
                // Draw alpha layer.
                newCanvas.drawRect(0, 0, w, h, mAlphaPaint);
            }

            // The mask is fully opaque down to h - mGradientHeight, because the shader clamps its
            // first colour above its start. It then fades to alpha 0x05 at the bottom, so with h
            // 400 and height 80 the fade covers rows 320 to 400.
            LinearGradient shader = new LinearGradient(0, h - mGradientHeight, 0,
                    h, 0xFFFFFFFF, 0x05FFFFFF, Shader.TileMode.CLAMP); // draw gradient.
            mGradientPaint.setShader(shader);
            newCanvas.drawRect(0, 0, w, h, mGradientPaint);
            canvas.drawBitmap(result, 0, 0, mBgPaint);
        }
    }

    public void recycleBitmap() {
        if (mScrollableImage != null && !mScrollableImage.isRecycled()) {
            mScrollableImage.recycle();
            mScrollableImage = null;
        }

        if (mOriginalImage != null && !mOriginalImage.isRecycled()) {
            mOriginalImage.recycle();
            mOriginalImage = null;
        }
    }

    public void setOriginalImage(Bitmap bitmap) {
        mOriginalImage = bitmap;
        try {
            // If the copy runs out of memory, the previous scrollable image stays in place.
            mScrollableImage = Bitmap.createBitmap(mOriginalImage);
        } catch (OutOfMemoryError e) {

        }
        invalidate();
    }

    public void setNeedDrawAlphaLayer(boolean status) {
        isNeedDrawAlphaLayer = status;
    }

    public void setScreenWidth(int width) {
        mScreenWidth = width;
    }

    public void setGradientBottomHeight(int height) {
        // Clamps to the range 0 to 80, so 120 becomes 80 and -5 becomes 0.
        int valideHeight = height <= MAX_GRADIENT_HEIGHT ? height
                : MAX_GRADIENT_HEIGHT;
        mGradientHeight = valideHeight < 0 ? 0 : valideHeight;
    }

    public void handleScroll(float scrollDistance) {
        if (canDrawScrollableImage()) {
            updateScrollableImage(scrollDistance);
            invalidate();
        }
    }

    private boolean canDrawScrollableImage() {
        int viewHeight = getHeight();
        // Scrolling needs a laid-out view and an original at least as tall as the view.
        return viewHeight > 0 && mOriginalImage != null
                && mOriginalImage.getHeight() - viewHeight >= 0;
    }

    private void updateScrollableImage(float scrollDistance) {
        int height = getHeight();
        // The crop starts at row -scrollDistance, so a distance of -50 takes a window beginning at
        // row 50. The window must stay inside the original, or createBitmap throws
        // IllegalArgumentException.
        mScrollableImage = Bitmap.createBitmap(
                mOriginalImage, 0, (int) -scrollDistance, mScreenWidth, height);
    }
}
