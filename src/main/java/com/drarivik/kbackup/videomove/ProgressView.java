/*
 * Paints a half-transparent black overlay rising from the bottom in proportion to progress. In
 * mode 1 it fills fully and centers a bitmap on top. onLayout sizes fillRect to the whole view on
 * each layout, and onDraw moves only its top edge each frame.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ProgressView extends View {

    private Bitmap bitmap;

    private Paint paint;
    private Rect textBounds;
    private Rect fillRect;
    private Rect bitmapRect;

    private String label = "0k";
    private float textHeight;
    private int labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());

    private PaintFlagsDrawFilter drawFilter = null;

    private int mode = 2;
    /**
     * Fraction of the height to cover, 0 to 1: at 0.25 on a 200 px view onDraw sets the top edge
     * to 150, shading the bottom 50 px.
     */
    float progress;
    private long max = 100;
    private long current = 0;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getContext().getResources().getDisplayMetrics()));

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        textBounds = new Rect();
        fillRect = new Rect();
        bitmapRect = new Rect();

        textHeight = (float) Math.ceil(paint.descent() - paint.ascent());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Edges are stored in the view's own coordinates; onDraw overwrites only top.
        fillRect.top = 0;
        fillRect.left = 0;
        fillRect.right = right - left;
        fillRect.bottom = bottom - top;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null) {
            // The recycled check lets a bitmap already recycled elsewhere be dropped without
            // another recycle call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawARGB(0, 255, 255, 255);
        canvas.setDrawFilter(drawFilter);

        paint.setARGB(128, 0, 0, 0);

        if (mode == 1) {
            // Mode 1 writes 1.0 into progress itself, so the stored value is overwritten and not
            // just used for this frame.
            progress = 1.0f;
        }
        fillRect.top = (int) (getHeight() * (1 - progress));
        canvas.drawRect(fillRect, paint);
        if (mode == 1) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // Centers the bitmap at its own size: a 40 px bitmap in a 100 px tall view gets
                // top 30 and bottom 70.
                bitmapRect.top = (getHeight() - bitmap.getHeight()) / 2;
                bitmapRect.left = (getWidth() - bitmap.getWidth()) / 2;
                bitmapRect.bottom = bitmapRect.top + bitmap.getHeight();
                bitmapRect.right = bitmapRect.left + bitmap.getWidth();
                // Full alpha draws the bitmap opaque; setARGB at the start of the next frame
                // restores the 128 alpha for the overlay.
                paint.setAlpha(255);
                canvas.drawBitmap(bitmap, null, bitmapRect, paint);
            }
        }

        canvas.restore();
    }
}
