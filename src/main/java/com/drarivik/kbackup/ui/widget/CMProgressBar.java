package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar of three drawables: the track over the whole view, then the secondary and the
 * main progress, each as wide as its percentage (0 to 100) of the bar. Used for the cloud space
 * bars, where the secondary part is the space in use and the main part what a task adds.
 */
public class CMProgressBar extends View {

    private static final float DEFAULT_HEIGHT_DP = 6f;

    private Drawable mLayoutBg;
    private Drawable mProgressBg;
    private Drawable mSecondaryProgressBg;
    private float mProgress;
    private float mSecondaryProgress;
    private int mProgressWidthMin;
    private int mProgressWidthMinSecond;
    private int mProgressWidthMax;
    private int mBarHeight;

    public CMProgressBar(Context context) {
        this(context, null);
    }

    public CMProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setProgressLayoutBg(int resId) {
        mLayoutBg = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgressBg(int resId) {
        mProgressBg = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryProgressBg(int resId) {
        mSecondaryProgressBg = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgress(float percent) {
        mProgress = clamp(percent);
        invalidate();
    }

    public void setSecondaryProgress(float percent) {
        mSecondaryProgress = clamp(percent);
        invalidate();
    }

    /**
     * Least width in pixels of a main progress above 0, so a small share still shows.
     */
    public void setProgressWidthMin(int width) {
        mProgressWidthMin = width;
        invalidate();
    }

    /**
     * Least width in pixels of a secondary progress above 0.
     */
    public void setProgressWidthMinSecond(int width) {
        mProgressWidthMinSecond = width;
        invalidate();
    }

    /**
     * Width in pixels that 100% stands for while the bar has not been laid out.
     */
    public void setProgressWidthMax(int width) {
        mProgressWidthMax = width;
        invalidate();
    }

    /**
     * Height of the bar in dp.
     */
    public void setProgressBarHeight(int heightDp) {
        mBarHeight = (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
        requestLayout();
    }

    /**
     * True once the bar has a size, so the widths drawn are the real ones.
     */
    public boolean isPrepareOk() {
        return getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Width in pixels that 100% stands for.
     */
    public int getTotalWidth() {
        int full = getWidth() - getPaddingLeft() - getPaddingRight();
        return full > 0 ? full : mProgressWidthMax;
    }

    /**
     * Pixels from the bar's left edge to the middle of the strip between the ends of the main and
     * the secondary progress, as they are drawn.
     */
    public int getDiffCenterValue() {
        int full = getTotalWidth();
        if (full <= 0) {
            return 0;
        }
        int main = partWidth(mProgress, mProgressWidthMin, full);
        int secondary = partWidth(mSecondaryProgress, mProgressWidthMinSecond, full);
        return (main + secondary) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(mBarHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int full = getTotalWidth();
        if (full <= 0) {
            return;
        }
        if (mLayoutBg != null) {
            mLayoutBg.setBounds(left, top, left + full, bottom);
            mLayoutBg.draw(canvas);
        }
        drawPart(canvas, mSecondaryProgressBg, mSecondaryProgress, mProgressWidthMinSecond, left, top, bottom, full);
        drawPart(canvas, mProgressBg, mProgress, mProgressWidthMin, left, top, bottom, full);
    }

    private static void drawPart(Canvas canvas, Drawable drawable, float percent, int minWidth,
            int left, int top, int bottom, int full) {
        if (drawable == null || percent <= 0f) {
            return;
        }
        int width = partWidth(percent, minWidth, full);
        drawable.setBounds(left, top, left + width, bottom);
        drawable.draw(canvas);
    }

    private static int partWidth(float percent, int minWidth, int full) {
        if (percent <= 0f) {
            return 0;
        }
        int width = (int) (full * percent / 100f);
        return Math.min(full, Math.max(width, minWidth));
    }

    private static float clamp(float percent) {
        return Math.max(0f, Math.min(100f, percent));
    }
}
