/*
 * Paints a circular badge made of an outer ring image, an inner disc, a finish icon and a text
 * label. The badge either spins, or follows a running animation that sweeps a progress arc or
 * flips the disc about its vertical axis to show a cached back face. The global-layout listener
 * computes all geometry (center, radius, drawable bounds, label position) from the view size and
 * then rebuilds the cached bitmap. onDraw only reads those fields, so nothing is placed correctly
 * until a layout pass has run while visible. The debug flag draws every layer without label or
 * animation.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.util.DisplayUtils;

public class KTrimCircleView extends View {
    /**
     * Bounds are in view coordinates and are set only by the layout listener; outside debug,
     * progressCircle and label must be assigned before layout, because the listener returns early
     * while either is null.
     */
    Drawable outerCircle, backCircle, progressCircle, stopCircle;
    private Paint progressPaint;
    String label;
    TextPaint labelPaint;
    boolean debug;
    boolean spinning;
    private float scale;
    /**
     * for layout
     */
    int width, height;
    int x, y;
    int radius;
    int animType = -1;
    // cached bitmap of the inner circle, the finish icon and the label
    private int cacheLeft, cacheTop;
    private Bitmap cacheBitmap;
    RectF arcRect;
    /**
     * Last ratio read from the running animation; it keeps its value once the animation is gone,
     * so the last frame stays drawn.
     */
    float sweepAngle;
    /**
     * Spinning-mode angle, advanced by one degree per frame and wrapped back to 0 at 360.
     */
    private int rotateDegree;

    public KTrimCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public KTrimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Field initializers such as strokeWidth and viewTreeListener have already run once super
     * returns, so init can read them.
     */
    private void init() {
        scale = DisplayUtils.getDensity();

        outerCircle = getResources().getDrawable(R.drawable.cm_result_logo_out_bg);
        int limit = 0;
        // Refetches the outer ring while it is null, for at most seven fetches in all; it can
        // still be null afterwards, and only the animation branch of onDraw checks for that.
        while (outerCircle == null) {
            outerCircle = getResources().getDrawable(R.drawable.cm_result_logo_out_bg);
            if (limit > 4) {
                break;
            }
            limit++;
        }

        backCircle = getResources().getDrawable(R.drawable.cm_result_logo_in_bg);
        stopCircle = getResources().getDrawable(R.drawable.cm_result_logo_finish);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth((strokeWidth));
        progressPaint.setColor(color);

        labelPaint = new TextPaint();
        labelPaint.setTextSize(DisplayUtils.dpToPx(15));
        labelPaint.setColor(0x99ffffff);

        getViewTreeObserver().addOnGlobalLayoutListener(viewTreeListener);
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return minWidth;// no padding
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return minWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than EXACTLY becomes UNSPECIFIED, and View then takes the suggested
        // minimum, so wrap_content yields a square of minWidth, 149 dp, even if the parent offers
        // less.
        int suggestWidth = widthMeasureSpec;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            suggestWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        }

        int suggestHeight = heightMeasureSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            suggestHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(suggestWidth, suggestHeight);
    }

    /**
     * Renders the flip's back face, meaning inner disc, finish icon and label, into a bitmap sized
     * like the outer ring and centered on (x, logoY). The translate lets drawables with
     * view-coordinate bounds land inside the bitmap; an existing bitmap is cleared and reused.
     */
    final void updateCacheBitmap() {
        Rect bounds = outerCircle.getBounds();
        int outerWidth = bounds.width();
        int outerHeight = bounds.height();
        cacheLeft = x - outerWidth / 2;
        cacheTop = logoY - outerHeight / 2;

        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);
        } else {
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(cacheBitmap);
        canvas.setDrawFilter(drawFilter);

        canvas.translate(-cacheLeft, -cacheTop);
        backCircle.draw(canvas);
        stopCircle.draw(canvas);
        if (!debug) {
            canvas.drawText(label, labelX, labelY, labelPaint);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single registration, since init already added the listener and
        // the view may be attached again after a detach.
        getViewTreeObserver().removeGlobalOnLayoutListener(viewTreeListener);
        getViewTreeObserver().addOnGlobalLayoutListener(viewTreeListener);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(viewTreeListener);
        super.onDetachedFromWindow();
        // The field is nulled so the next layout after reattaching allocates a fresh bitmap.
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Calls onDraw alone, so View's own background, foreground and scrollbar drawing is
        // skipped.
        onDraw(canvas);
    }

    private final static int color = 0xffeff3f9;

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (debug) {
            canvas.save();

            canvas.drawCircle(x, y, radius, progressPaint);

            outerCircle.draw(canvas);
            backCircle.draw(canvas);
            stopCircle.draw(canvas);

            canvas.restore();
        } else if (spinning) {
            // Turns all layers one more degree per frame and calls invalidate, so the view redraws
            // continuously while spinning is set.
            canvas.save();

            canvas.drawCircle(x, y, radius, progressPaint);

            if (rotateDegree >= 360) {
                rotateDegree = 0;
            }
            canvas.rotate(rotateDegree++, x, y);

            outerCircle.draw(canvas);
            backCircle.draw(canvas);
            stopCircle.draw(canvas);

            canvas.restore();

            invalidate();
        } else {
            Animation animation = getAnimation();
            // Any animation set on this view must be a SizeProvider or the cast throws; nothing is
            // drawn until it reports a positive ratio and an index other than -1.
            sweepAngle = animation != null ? ((SizeProvider) animation).getRatio() : sweepAngle;
            if (sweepAngle <= 0) {
                return;
            }
            animation = getAnimation();
            animType = animation != null ? ((SizeProvider) animation).getIndex() : animType;
            if (animType == -1) {
                return;
            }

            final float degree = sweepAngle;

            canvas.setDrawFilter(drawFilter);

            if (outerCircle != null) {
                outerCircle.draw(canvas);
            }

            switch (animType) {
                // Type 0 sweeps a progress arc clockwise from the top by degree, so 90 fills a
                // quarter of the ring.
                case 0:
                    canvas.save();
                    backCircle.draw(canvas);
                    canvas.drawArc(arcRect, -90, degree, false, progressPaint);
                    progressCircle.draw(canvas);
                    canvas.restore();
                    break;
                case 1:
                    canvas.drawCircle(x, y, radius, progressPaint);

                    Matrix matrix = transformation.getMatrix();
                    // Type 1 flips about the vertical axis: up to 90 the front turns edge-on, and
                    // past 90 the cached back face turns in from edge-on, so degree 120 draws the
                    // back at 60 degrees.
                    if (degree <= 90) {
                        rotateMatrix(matrix, x, y, -degree);

                        canvas.save();
                        canvas.concat(matrix);
                        backCircle.draw(canvas);
                        progressCircle.draw(canvas);
                        canvas.restore();
                    }

                    if (90 < degree) {
                        if (cacheBitmap != null) {
                            rotateMatrix(matrix, x, logoY, 180 - degree);
                            canvas.save();
                            canvas.concat(matrix);
                            canvas.drawBitmap(cacheBitmap, cacheLeft, cacheTop, progressPaint);
                            canvas.restore();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Camera rotates about the origin, so translating by (-x, -y) before and (x, y) after makes
     * (x, y) the pivot; save and restore leave the shared camera unrotated for the next call.
     */
    private void rotateMatrix(Matrix matrix, float x, float y, float degree) {
        final Camera camera = this.camera;
        camera.save();
        if (degree != 0) {
            camera.rotateY(degree);
        }
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-x, -y);
        matrix.postTranslate(x, y);
    }

    /**
     * paddings
     */
    int strokeWidth = DisplayUtils.dpToPx(4);
    int ringPaddingValue = DisplayUtils.dpToPx(8);
    int logoOffsetY = -DisplayUtils.dpToPx(8);
    int textOffsetY = -DisplayUtils.dpToPx(14);

    /**
     * label
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    int labelX, labelY;
    int textCenterX, textCenterY;

    /**
     * 环形的width和height
     */
    int minWidth = DisplayUtils.dpToPx(149);
    /**
     * 中心圆圈
     */
    int innerSize = DisplayUtils.dpToPx(112);
    /**
     * 已完成圆圈
     */
    int stopSize = DisplayUtils.dpToPx(63);

    int logoY;

    /**
     * 注册监听事件
     */
    ViewTreeObserver.OnGlobalLayoutListener viewTreeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Geometry is computed only while visible and, outside debug, once progressCircle and
            // label exist; every later layout pass recomputes it.
            if (((progressCircle == null || label == null) && !debug) || getVisibility() != View.VISIBLE) {
                return;
            }
            width = KTrimCircleView.this.getWidth();
            height = KTrimCircleView.this.getHeight();
            int centerRadius = minWidth / 2;
            int centerHight = minWidth / 2;
            x = width / 2;
            // The ring is centered horizontally and rests on the bottom edge: on a 400 px tall
            // view with minWidth 298 px, y is 400 - 149 = 251.
            y = height - centerHight;
            if (outerCircle != null) {//绑定外圆的位置中心点位置
                outerCircle.setBounds(x - centerRadius, y - centerHight, x + centerRadius, y + centerHight);
            }
            int innerWidth = innerSize / 2;
            int innerHeight = innerSize / 2;
            backCircle.setBounds(x - innerWidth, y - innerHeight, x + innerWidth, y + innerHeight);//绑定中心点

            //整体圆弧区域宽度
            radius = centerRadius - strokeWidth / 2 - ringPaddingValue;
            // With minWidth 298, strokeWidth 8 and ringPaddingValue 16 px, radius is 149 - 4 - 16
            // = 129, so the arc rectangle is 258 px square around the center.
            arcRect = new RectF(x - radius, y - radius, x + radius, y + radius);

            int stopWidth = stopSize / 2;
            int stopHeight = stopSize / 2;
            if (!debug) {
                progressCircle.setBounds(x - stopWidth, y - stopHeight, x + stopWidth, y + stopHeight);
            }

            int paddingInCircle = stopSize / 2;
            int logoHeight = stopSize;
            // logoOffsetY is negative, so the cached back face is centered above the ring center.
            logoY = y + logoOffsetY;//已完成div的位置
            stopCircle.setBounds(x - stopWidth, y - stopHeight, x + stopWidth, y + stopHeight);
            if (!debug) {
                float textWidth = labelPaint.measureText(label);
                labelX = (int) ((width - textWidth) / 2);
                // it seemed Paint.ascent() is used for all the text, so we
                // don't need to measure the label text
                final Paint.FontMetrics metrics = labelPaint.getFontMetrics();
                // ascent is negative, so subtracting it adds the text height: with centerRadius
                // 149, paddingInCircle 63 and ascent -28, the baseline sits 149 - (149 - 63 + 28)
                // / 2 = 92 px below the center before textOffsetY raises it.
                labelY = (int) (centerRadius - (centerRadius - paddingInCircle - metrics.ascent) / 2);
                labelY += y + textOffsetY;
                textCenterX = x;
                textCenterY = (int) (labelY + metrics.ascent / 2);
            }
            // Runs last so the back face uses the bounds and label position just computed.
            updateCacheBitmap();
        }
    };

    final Camera camera = new Camera();
    Transformation transformation = new Transformation();

    boolean ready = false;

}
