/*
 * Draws a horizontal progress bar: one translucent rectangle over the whole view, then another
 * from the left edge whose width is the stored percent of the view width. setProgress stores the
 * value and requests a redraw.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RectProgress extends View {
    private float mPercent = 0;

    final static int CLOOR_FOREGROUND = 0x33FFFFFF;
    final static int CLOOR_BACKGROUND = 0x33FFFFFF;

    private Paint mPaint = new Paint();

    private Rect mRectBgBmp = new Rect();
    private Rect mRectFgBmp = new Rect();

    public RectProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float f) {
        mPercent = f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int paintColor = mPaint.getColor();
        int w = getWidth();
        int h = getHeight();
        // The percent is on a 0 to 100 scale and is not clamped; 40 on a 250 px wide view gives
        // 100 px.
        int fgWidth = (int)(((double)mPercent/100.0)*w);
        canvas.drawColor(Color.TRANSPARENT);
        mRectBgBmp.right = w;
        mRectBgBmp.bottom = h;
        mPaint.setColor(CLOOR_BACKGROUND);
        canvas.drawRect(mRectBgBmp, mPaint);
        mRectFgBmp.right = fgWidth;
        mRectFgBmp.bottom = h;
        mPaint.setColor(CLOOR_FOREGROUND);
        canvas.drawRect(mRectFgBmp, mPaint);
        // The paint's earlier color is put back after drawing.
        mPaint.setColor(paintColor);
        canvas.restore();
    }
}
