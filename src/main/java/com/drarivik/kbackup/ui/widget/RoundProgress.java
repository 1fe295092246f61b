/*
 * Draws a circular progress indicator from two bitmaps: a full background ring, and a progress
 * ring shown only inside a pie-shaped clip. init decodes both bitmaps and sizes the view from the
 * background. onMeasure fits that size into the parent's spec and forces a square. setProgress
 * turns a percentage into an end angle, which onDraw hands to setSectorClip to build the wedge
 * path. The software layer chosen in onAttachedToWindow lets that path clip be applied, and
 * detaching recycles both bitmaps.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.StyleableIds;
import com.drarivik.kbackup.ui.util.SizeResolver;

public class RoundProgress extends View
{
    private int mDrawableWidth;
    private int mDrawableHeight;

    /**
     * Angles follow Android's arc convention, in degrees clockwise from three o'clock. So 270 is
     * twelve o'clock, and the default span of 630 - 270 = 360 degrees is one full clockwise turn.
     */
    private int mAngelBegin = 270;
    private int mAngelEnd = 630;
    
    private float mCurrentValue;
    
    /**
     * End angle of the visible progress wedge. It only changes in setProgress, so new begin or end
     * angles take effect on the next setProgress call.
     */
    private float mAngelCurrent = mAngelBegin;
    
    private Rect mRcCircle = new Rect();
    
    private Path mClip = new Path();
    
    private Paint mPaint = new Paint();
    
    private PaintFlagsDrawFilter mPaintFilter = null;
    
    private Bitmap mBmpCircle = null;
    private Bitmap mBmpCirclebg = null;
    
    public RoundProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context,attrs) ;
    }
    
    /**
     * defStyle and heightResId are not read. Nonzero bgResId and progressResId replace the
     * drawables named in attrs.
     */
    public RoundProgress(Context context, AttributeSet attrs,int defStyle,
            int heightResId, int bgResId, int progressResId)
    {
        super(context, attrs);
        init(context, attrs, bgResId, progressResId) ;
    }

    private void init(Context context,AttributeSet attrs)
    {
        init(context, attrs, 0, 0);
    }
    
    private void init(Context context, AttributeSet attrs, int backgroundResId, int progressResId)
    {
        //init background and progress resource.
        int background = R.drawable.cycle_green_gray ;
        int progress = R.drawable.cycle_green;
        if ( null != attrs )
        {
            // Index 1 of the styleable set selects the background and index 0 the progress
            // drawable, each falling back to the green defaults when absent. The array is recycled
            // right after reading.
            TypedArray arry = context.obtainStyledAttributes(attrs, StyleableIds.attrSetK);
            background = arry.getResourceId(1, R.drawable.cycle_green_gray);
            progress = arry.getResourceId(0, R.drawable.cycle_green);
            arry.recycle();
        }
        if ( 0 != backgroundResId )
        {
            background = backgroundResId;
        }
        if ( 0 != progressResId )
        {
            progress = progressResId;
        }

        mBmpCirclebg = BitmapFactory.decodeResource(
                this.getResources(), background);
        // Only the background's dimensions drive measurement, so the progress bitmap is stretched
        // onto the same rectangle when drawn.
        mDrawableWidth = mBmpCirclebg.getWidth();
        mDrawableHeight = mBmpCirclebg.getHeight();
        
        mBmpCircle = BitmapFactory.decodeResource(
                this.getResources(), progress);
        
        mPaint.setAntiAlias(true);
        mPaint.setDither(false);
        
        // The draw filter turns on anti-aliasing, bitmap filtering and dithering for every draw on
        // the canvas, smoothing the scaled bitmaps and the clipped edge.
        mPaintFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mDrawableWidth;
        int height = mDrawableHeight;
        
        if (width <= 0) { width = 1; }
        if (height <= 0) { height = 1; }

        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        int widthSize;
        int heightSize;

        width += pleft + pright;
        height += ptop + pbottom;

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        widthSize = SizeResolver.resolveSize(width, widthMeasureSpec);
        heightSize = SizeResolver.resolveSize(height, heightMeasureSpec);
        
        // Squares the view by shrinking the larger side, so resolved sizes of 300 by 200 become
        // 200 by 200 and the ring stays round.
        if ( widthSize > heightSize )
        {
            widthSize = heightSize;
        }
        else if ( widthSize < heightSize )
        {
            heightSize = widthSize;
        }
        
        mRcCircle.set(0, 0, widthSize, heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }
    
    public void setBeginAngel( int angel )
    {
        mAngelBegin = angel;
    }
    
    public void setEndAngel( int angel )
    {
        mAngelEnd = angel;
    }
    
    public void setProgress( float value )
    {
        // Values are capped just under 100 so the wedge never sweeps a complete circle. With the
        // defaults, 50 gives 360 * 50 / 100 + 270 = 450, and 100 becomes 99.99, giving about
        // 629.96. Values below zero are not clamped and sweep backwards.
        if ( value >= 99.99f )
        {
            value = 99.99f;
        }
        
        mCurrentValue = value;

        mAngelCurrent = ((mAngelEnd - mAngelBegin) * value / 100.0f + mAngelBegin);
        
        invalidate();
    }
    
    public float getProgress( )
    {
        return mCurrentValue;
    }
    
    /**
     * Builds mClip as a closed pie slice: a line from the centre to the start point on the circle,
     * the arc from startAngle through endAngle, then a line back to the centre. The radius is half
     * the shorter side of rc.
     */
    private void setSectorClip( Rect rc, float startAngle, float endAngle )
    {
        float cx = rc.width() / 2.f;
        float cy = rc.height() / 2.f;

        float sectorEndX = 0.f;
        float sectorEndY = 0.f;
        float radius = rc.height()/2;
        
        if (rc.width() < rc.height()) {
            radius = rc.width()/2;
        }
        
        mClip.reset();
        
        {
            double startX = getPositionXOffset(radius, startAngle);
            double startY = getPositionYOffset(radius, startAngle);
            
            sectorEndX = cx + (float)startX;
            sectorEndY = cy + (float)startY;
            
            mClip.setLastPoint(cx, cy);
            mClip.lineTo(sectorEndX, sectorEndY);
        }

        RectF rcf = new RectF(cx - radius, cy - radius,
                cx + radius, cy + radius);

        mClip.addArc(rcf, startAngle, endAngle - startAngle);

        {
            final double endX = getPositionXOffset(radius, endAngle);
            final double endY = getPositionYOffset(radius, endAngle);

            sectorEndX = cx + (float) endX;
            sectorEndY = cx + (float) endY;

            mClip.setLastPoint(sectorEndX, sectorEndY);
            mClip.lineTo(cx, cy);

            mClip.close();
        }
    }
    
    /**
     * Converts degrees to radians and returns the horizontal offset from the centre. With radius
     * 100 and angle 270 this gives cos(3π/2)·100 = 0, while the Y helper gives -100, the top of
     * the circle, since screen y grows downward.
     */
    private double getPositionXOffset(double origRadius, double angle) {
        angle = Math.PI * angle / 180.0;
        return origRadius * Math.cos(angle);
    }

    private double getPositionYOffset(double origRadius, double angle) {
        angle = Math.PI * angle / 180.0;
        return origRadius * Math.sin(angle);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When the view is hardware accelerated, it is switched to a software layer through
        // reflection so the clipPath call in onDraw runs on the software renderer. Any reflection
        // failure is ignored and the default layer stays.
        if (Build.VERSION.SDK_INT >= 11) {
            boolean bInHardwareAccel = false;
            try {
                Method method = View.class.getMethod("isHardwareAccelerated");
                if (null != method) {
                    bInHardwareAccel = (Boolean) method.invoke(this);
                }

                if (bInHardwareAccel) {
                    method = View.class.getMethod("setLayerType", int.class, Paint.class);
                    if (null != method) {
                        method.invoke(this,
                                View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Afterwards both bitmap fields are null, and onDraw's null checks then skip drawing them.
     */
    protected void destroy() {
        if (null != mBmpCircle) {
            mBmpCircle.recycle();
            mBmpCircle = null;
        }
        if (null != mBmpCirclebg) {
            mBmpCirclebg.recycle();
            mBmpCirclebg = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        final float angelEnd = mAngelCurrent;
        
        canvas.setDrawFilter(mPaintFilter);
        // save and the matching restore keep the sector clip from carrying over to later drawing
        // on the same canvas.
        canvas.save();
        
        if ( null != mBmpCirclebg )
        {
            canvas.drawBitmap( mBmpCirclebg, null, mRcCircle, mPaint);
        }
        
        if ( null != mBmpCircle )
        {
            // The clip is rebuilt every frame from the current angles. The progress bitmap is then
            // drawn into the same rectangle as the background, so only the wedge shows over it.
            setSectorClip(mRcCircle, mAngelBegin, angelEnd);
            
            canvas.clipPath(mClip);
            
            canvas.drawBitmap( mBmpCircle, null, mRcCircle, mPaint);
        }
        
        canvas.restore();
    }
}
