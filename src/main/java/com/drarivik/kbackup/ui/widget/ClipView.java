/*
 * Draws a dimmed frame around a centred rectangle whose size setSize gives. onDraw and callers
 * both get that rectangle from getClipRect, which computes it from the current view size on every
 * call, so the drawn frame and the rectangle returned to callers match. Until setSize is called
 * the rectangle has zero size.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame of ClipLayout: a clip rectangle of the set size in the middle of the view, with the
 * area around it dimmed and a white border along its edge.
 */
public class ClipView extends View {

    private int mClipWidth;
    private int mClipHeight;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A partly transparent black, so the picture stays visible through the dimmed area.
        mMaskPaint.setColor(0xaa000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The 2 dp border width converted to pixels.
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setSize(int width, int height) {
        mClipWidth = width;
        mClipHeight = height;
        invalidate();
    }

    /**
     * The clip rectangle in this view's coordinates.
     */
    public RectF getClipRect() {
        // A 1080 x 1920 view with a 600 x 600 clip gives left 240 and top 660. A clip larger than
        // the view gives negative offsets.
        float left = (getWidth() - mClipWidth) / 2f;
        float top = (getHeight() - mClipHeight) / 2f;
        return new RectF(left, top, left + mClipWidth, top + mClipHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        RectF clip = getClipRect();
        // Four strips surround the rectangle: full-width bands above and below, then the side
        // pieces between clip.top and clip.bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, clip.top, mMaskPaint);
        canvas.drawRect(0, clip.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, clip.top, clip.left, clip.bottom, mMaskPaint);
        canvas.drawRect(clip.right, clip.top, w, clip.bottom, mMaskPaint);
        // The border is drawn last so it lies over the mask edges. The stroke is centred on the
        // rectangle's edge, so half of it falls inside.
        canvas.drawRect(clip, mBorderPaint);
    }
}
