/*
 * Implements an image crop screen: a source ImageView shows the bitmap through a shared Matrix,
 * and a square ClipView frame marks the area to crop. setSourceImage pre-scales the bitmap so it
 * covers the frame, and centerClip and onWindowFocusChanged position it once the view has a size.
 * onTouch edits matrix from the savedMatrix snapshot for drags and pinches. When a release leaves
 * the frame uncovered or the image too large, animate posts timed Matrix frames to
 * mRollbackHandler, and the final frame commits the target back into matrix. getBitmap maps the
 * frame back to bitmap pixels through getClipRect and getDegrees and returns a rotated crop whose
 * longer side is at most 400 pixels.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivik.kbackup.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own click listener for the two rotate buttons and its own touch listener for the
 * source image.
 */
public class ClipLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener{

    /**
     * Serves two roles: the finger distance in pixels that a pinch must exceed before zooming
     * applies, and the multiple of the layout width that isOutScale allows the visible image's
     * shorter side to reach.
     */
    private static final float MAX_SCALE = 10f;

    private ClipView mClipView;

    /**
     * These defaults are replaced in init by two thirds of the display width, so the frame is
     * square, e.g. 1080 px wide gives 720 x 720.
     */
    private int mClipViewHeight = 400;
    private int mClipViewWidth = 400;

    private DisplayMetrics dm;

    private Bitmap mBitmap;

    /**
     * matrix is the live transform shown on the image; savedMatrix is its snapshot at the start of
     * a drag or pinch and the rollback target when the image grows too large.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Holds the last zoomed matrix that still fully covered the frame; a release that leaves the
     * frame uncovered animates back to it.
     */
    private Matrix mLastCurrentMatrix = new Matrix();
    private Matrix mBeforeTrackMatrix = new Matrix();
    /**
     * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands more than
     * 10 px away, NONE after any finger lifts or a rollback ends.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int NONE = 0;
    int mode = NONE;
    /**
     * start is the first finger's down position; mid is the pinch midpoint, used as the zoom pivot
     * and as the pivot of the scale rollback in animate.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger distance when the pinch began; each move scales by the current distance divided by
     * this.
     */
    private float oldDist = 1f;
    /**
     * True while the current matrix leaves part of the frame uncovered; checked on release to
     * choose the rollback.
     */
    private boolean mIsBeginTracking = false;
    /**
     * Filled by getBarHeight from the window passed to setSourceImage.
     */
    int statusBarHeight = 0;
    int titleBarHeight = 0;
    ImageView mSouceImageView;

    /**
     * Lets the fit-and-center in onWindowFocusChanged run only on the first focus change.
     */
    private boolean isChange = true;
    /**
     * Each constructor defers to init, so the layout is inflated and the frame sized however the
     * view is created.
     */
    public ClipLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Carried in arg1 to tell intermediate animation frames from the final one.
     */
    private static final int MSG_ANIM_ON = 0;
    private static final int MSG_ANIM_END = 1;

    /**
     * Set while a rollback animation is in progress and cleared by the final frame.
     */
    boolean mIsRollback = false;

    /**
     * Passed in through setSourceImage; centerClip hands it to getBarHeight.
     */
    private Window mWindow;

    /**
     * Runs on the looper of the thread that built the view; each message carries its own Matrix
     * copy, so frames posted together show in delay order without sharing state.
     */
    private Handler mRollbackHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Matrix tmpMatrix = (Matrix) msg.obj;
            mSouceImageView.setImageMatrix(tmpMatrix);
            // Only the final frame commits the target into matrix and savedMatrix and resets the
            // mode, so the next gesture starts from the restored position.
            if(msg.arg1 == MSG_ANIM_END){
                mIsRollback = false;
                matrix.set(tmpMatrix);
                savedMatrix.set(tmpMatrix);
                mode = NONE;
            }
            return true;
        }
    });

    /**
     * Inflates the child views into this layout, wires the touch and click listeners, and sizes
     * the frame from the display metrics.
     */
    private void init(Context context) {
        dm = context.getResources().getDisplayMetrics();
        LayoutInflater.from(getContext()).inflate(R.layout.clip_picture_layout,this);
        mClipView = (ClipView) this.findViewById(R.id.clipview);
        mSouceImageView = (ImageView) this.findViewById(R.id.src_pic);
        mSouceImageView.setOnTouchListener(this);
        this.findViewById(R.id.bt_roate_left).setOnClickListener(this);
        this.findViewById(R.id.bt_roate_right).setOnClickListener(this);
        // Width and height both come from the display width, which keeps the frame square in any
        // orientation.
        mClipViewWidth = dm.widthPixels * 2 / 3;
        mClipViewHeight = dm.widthPixels * 2 / 3;
        mClipView.setSize(mClipViewWidth, mClipViewHeight);
    }

    /**
     * Rotates about the frame's center; postRotate applies after the existing scale and
     * translation, so the point under the frame's center stays in place.
     */
    public void rotate(float degree){
        RectF clipRect = mClipView.getClipRect();
        matrix.postRotate(degree,(clipRect.left+clipRect.right)/2, (clipRect.top+clipRect.bottom)/2);
        mSouceImageView.setImageMatrix(matrix);
        mBeforeTrackMatrix.set(matrix);
    }

    /**
     * Positions the image once the layout gets a height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // centerClip centers vertically against getHeight(), so a zero height would push the image
        // to the top.
        if(h != 0){
            centerClip(mBitmap);
            mSouceImageView.setImageMatrix(matrix);
        }
    }

    /**
     * A null bitmap leaves everything unchanged. Otherwise the larger of the two frame-to-bitmap
     * ratios is used, so both sides reach at least the frame size: a 720 frame and a 1440x960
     * bitmap give 0.5 and 0.75, and scaling by 0.75 yields 1080x720.
     */
    public void setSourceImage(Bitmap bitmap, Window window) {
        if(bitmap != null){

            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();

            float scaleWidth;
            float scaleHeight;
            float scaleSize;

            //容器大小与原图大小的缩放比
            scaleWidth = (float) mClipViewWidth / bmWidth;
            scaleHeight = (float) mClipViewHeight / bmHeight;
            scaleSize = Math.max(scaleWidth, scaleHeight);
            // This local Matrix only scales the new bitmap; the field used for display is reached
            // as this.matrix below.
            Matrix matrix = new Matrix();
            //按照长更长的缩放
            matrix.postScale(scaleSize,scaleSize);
            // Builds a new scaled bitmap; getBitmap later crops from this copy, not from the
            // caller's bitmap.
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, matrix, true);
            mSouceImageView.setImageBitmap(mBitmap);
            mWindow = window;

            centerClip(mBitmap);

            mSouceImageView.setImageMatrix(this.matrix);
        }
    }

    /**
     * Recycles the scaled bitmap once and clears it, so later getBitmap calls return null instead
     * of touching a recycled bitmap.
     */
    public void onDestory() {
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Masking the action removes the pointer index, so secondary-finger events reach the POINTER
     * cases. Returning true consumes every event on the image.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // Snapshots the matrix so drag offsets are measured from where the gesture began.
                savedMatrix.set(matrix);
                mLastCurrentMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);//当有两个手指按在屏幕上时，计算两指之间的距离
                // A second finger closer than 10 px leaves the mode unchanged, which avoids
                // dividing by a tiny starting distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    //计算连个手指间的中间点
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                //当触点离开屏幕，但是屏幕上还有触点(手指)
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    //是一个手指拖动
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);

                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > MAX_SCALE)
                    {
                        matrix.set(savedMatrix);
                        // E.g. fingers that start 200 px apart and move to 300 px apart give scale
                        // 1.5 about the midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);// 縮放
                        // Only zoom states that still cover the frame are remembered as rollback
                        // targets.
                        if(!isMatrixOutFrame(matrix)){
                            mLastCurrentMatrix.set(matrix);
                        }
                    }
                }
                break;
        }

        //判断是否越界
        if(isMatrixOutFrame(matrix)){
            mIsBeginTracking = true;
            new Matrix().set(matrix);
        }else {
            mIsBeginTracking = false;
            mBeforeTrackMatrix.set(savedMatrix);
        }
        // This compares the unmasked action, so a pointer-up whose pointer index is nonzero does
        // not match and takes the else branch.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP){
            // On release, an uncovered frame animates back to the last covering zoom; otherwise an
            // oversized image animates back to the gesture-start snapshot. In both cases the
            // animation, not this method, updates the view.
            if(mIsBeginTracking){
                mIsBeginTracking = false;
                animate(matrix,mLastCurrentMatrix);
            }else if (isOutScale(matrix)) {
                animate(matrix,savedMatrix);
            }
        }else {
            // Non-release events show the live matrix right away.
            mSouceImageView.setImageMatrix(matrix);
        }

        return true;
    }

    /**
     * Needs two pointers, so it is only called once a second finger is down. E.g. offsets of 3 and
     * 4 give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointers into the given point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        Log.e(event.getX(0) + "",event.getY(0)+"");
        point.set(x / 2, y / 2);
    }


    /**
     * Runs once, on the first focus change, when the layout has been measured; the image is
     * fitted, then centered.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(isChange){
            isChange = false;
            scaleFit(mBitmap,mClipViewWidth,mClipViewHeight);
            mSouceImageView.setImageMatrix(matrix);
            centerClip(mBitmap);
            mSouceImageView.setImageMatrix(matrix);
        }
    }

    /**
     * Replaces matrix with a pure scale, dropping any translation or rotation, when the bitmap is
     * smaller than the target. The scale is pivoted at this layout's horizontal center and top
     * edge.
     */
    private void scaleFit(Bitmap src,float dstHeight,float dstWidth)
    {
        if(src != null){
            Matrix m = new Matrix();
            m.set(matrix);
            m.mapRect(new RectF(0,0,src.getWidth(),src.getHeight()));
            float values[] = new float[9];
            matrix.getValues(values);
            float x = src.getWidth();
            float y = src.getHeight();
            float offsetx = x - dstWidth;
            float offsety = y - dstHeight;
            if (x > dstWidth && y > y) {
                if (offsetx > offsety) {
                    matrix.setScale(dstWidth / x, dstWidth / x);
                } else {
                    matrix.setScale(dstHeight / y, dstHeight / y);
                }
            }
            // E.g. a 300x200 bitmap and a 720 target give offsets -420 and -520; the else branch
            // scales by 720/200 = 3.6, which gives 1080x720.
            if (x < dstWidth && y < dstHeight) {
                if (offsetx < offsety) {
                    matrix.setScale(dstWidth / x, dstWidth / x,
                            this.getWidth() / 2, 0);
                } else {
                    matrix.setScale(dstHeight / y, dstHeight / y,
                            this.getWidth() / 2, 0);
                }
            }
        }

    }
    /**
     * Maps the bitmap bounds through matrix and post-translates so the image is centered where it
     * is smaller than the container and any gap at an edge is closed where it is larger. It first
     * refreshes the bar heights from mWindow.
     */
    private void centerClip(Bitmap src) {
        float translateX = 0;
        float translateY = 0;
        if (src != null) {
            getBarHeight(mWindow);
            Matrix m = new Matrix();
            m.set(matrix);
            RectF rect = new RectF(0, 0, src.getWidth(), src.getHeight());
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();
            int containerHeight = this.getHeight();
            // E.g. a 720 px tall image at top 0 in a 1200 px container moves down by (1200 - 720)
            // / 2 = 240.
            if (height < containerHeight)
                // 宽或高不足以占满屏幕
                translateY = (containerHeight - height) / 2 - rect.top;
            else if (rect.top > 0)
                // 上方有空隙
                translateY = -rect.top;
            else if (rect.bottom < containerHeight)
                // 下方有空隙
                translateY = this.getHeight() - rect.bottom;

            // The horizontal pass measures against the display width rather than this view's
            // width.
            if (width < dm.widthPixels)
                translateX = (dm.widthPixels - width) / 2 - rect.left;
            else if (rect.left > 0)
                // 左侧有空隙
                translateX = -rect.left;
            else if (rect.right < dm.widthPixels)
                // 右侧有空隙
                translateX = dm.widthPixels - rect.right;

            matrix.postTranslate(translateX, translateY);
        }
    }

    /**
     * Chooses a translation animation when the visible widths match, or a scale animation when
     * they differ. It posts ten frames 15 ms apart and a final exact target at 150 ms.
     */
    private void animate(Matrix fromMatrix,Matrix toMatrix) {
        mIsRollback = true;
        //计算满足条件的缩放比
        float scale;

        Matrix rotateMatrix;

        RectF fromRect = getVisibleRect(fromMatrix);
        RectF toRect = getVisibleRect(toMatrix);
        // isScale is true when the widths match, and that selects the translation branch below.
        boolean isScale = fromRect.width() == toRect.width() ?  true : false;
        //修正越界
        if(isScale){
            // Adjusts only toMatrix's translation, so the image edges snap onto the frame instead
            // of jumping to the old position.
            fixMatrix(fromMatrix,toMatrix);
        }

        float fromMatrixArray[] = new float[9];
        fromMatrix.getValues(fromMatrixArray);
        // Translations are truncated to whole pixels before interpolating.
        int tx = (int) fromMatrixArray[Matrix.MTRANS_X];
        int ty = (int) fromMatrixArray[Matrix.MTRANS_Y];

        float targetMatrixArray[] = new float[9];
        toMatrix.getValues(targetMatrixArray);
        int dx = (int) targetMatrixArray[Matrix.MTRANS_X];
        int dy = (int) targetMatrixArray[Matrix.MTRANS_Y];

        if (isScale) { // 平移
            int incrementTx;// 每次平移量
            int incrementTy;// 每次平移量
            for (int i = 0; i < 10; i++) {
                // Integer steps toward the target: from tx 100 to dx 300, the frames move by 20,
                // 40, ... 200, each applied to a fresh copy of fromMatrix.
                incrementTx = (dx - tx) * (i + 1) / 10;
                incrementTy = (dy - ty) * (i + 1) / 10;
                rotateMatrix = new Matrix(fromMatrix);
                rotateMatrix.postTranslate(incrementTx, incrementTy);
                Message msg = mRollbackHandler.obtainMessage();
                msg.what = MSG_ANIM_ON;
                msg.obj = rotateMatrix;
                msg.arg1 = MSG_ANIM_ON;
                mRollbackHandler.sendMessageDelayed(msg, i * 15);

            }
            // The last message carries an exact copy of the target with MSG_ANIM_END, so the
            // handler commits it even if the integer steps fell short.
            Message msg = new Message();
            msg.what = MSG_ANIM_ON;
            msg.obj = new Matrix(toMatrix);
            msg.arg1 = MSG_ANIM_END;

            mRollbackHandler.sendMessageDelayed(msg, 150);
        } else { // 缩放
            // The tenth root of the width ratio, applied ten times, reaches the full ratio; e.g. a
            // ratio of 0.5 gives a step of about 0.933.
            scale = (float) Math.pow(toRect.width() / fromRect.width(),
                    ((float) 1 / 10));
            rotateMatrix = new Matrix(fromMatrix);
            for (int i = 0; i < 10; i++) {
                rotateMatrix.postScale(scale, scale, mid.x, mid.y);
                // rotateMatrix keeps changing in the loop, so each message gets its own snapshot.
                Matrix tMatrix = new Matrix(rotateMatrix);
                Message msg = mRollbackHandler.obtainMessage();
                msg.what = MSG_ANIM_ON;
                msg.obj = tMatrix;
                msg.arg1 = MSG_ANIM_ON;
                mRollbackHandler.sendMessageDelayed(msg, i * 15);
            }
            Message msg = mRollbackHandler.obtainMessage();
            msg.what = MSG_ANIM_ON;
            msg.obj = new Matrix(toMatrix);
            msg.arg1 = MSG_ANIM_END;
            mRollbackHandler.sendMessageDelayed(msg, 150);
        }
    }

    /**
     * Intersects the image under fromMatrix with the frame. If a corner of that overlap lies
     * strictly inside the frame, fromMatrix's translation is shifted by that corner's gap to the
     * matching frame corner. Otherwise one edge that intrudes while the other axis spans the frame
     * shifts one axis, and failing all that the translation of toMatrix is kept. Only toMatrix's
     * translation is written.
     */
    private void fixMatrix(Matrix fromMatrix,Matrix toMatrix){
        RectF mInsertRect = getInsertRect(fromMatrix);
        RectF mClipRect = mClipView.getClipRect();
        // True only for an overlap of positive area. The left-edge case below does not check it.
        boolean hasInsertRect = (mInsertRect.width() * mInsertRect.height() > 0 ? true
                : false);
        float fromMatrixArray[] = new float[9];
        fromMatrix.getValues(fromMatrixArray);

        float toMatrixArray[] = new float[9];
        toMatrix.getValues(toMatrixArray);
        int dx = (int) fromMatrixArray[Matrix.MTRANS_X];
        int dy = (int) fromMatrixArray[Matrix.MTRANS_Y];
        if (isInside(mClipRect, new PointF(mInsertRect.left, mInsertRect.top))) { // 左上点在inner内
            // E.g. an overlap whose top-left is at (150, 300) inside a frame starting at (100,
            // 250) shifts the image by -50 on both axes.
            dx += (mClipRect.left - mInsertRect.left);
            dy += (mClipRect.top - mInsertRect.top);
        } else if (isInside(mClipRect, new PointF(mInsertRect.right,
                mInsertRect.top))) { // 右上点在inner内
            dx += (mClipRect.right - mInsertRect.right);
            dy += (mClipRect.top - mInsertRect.top);
        } else if (isInside(mClipRect, new PointF(mInsertRect.left,
                mInsertRect.bottom))) { // 左下点在inner内
            dx += (mClipRect.left - mInsertRect.left);
            dy += (mClipRect.bottom - mInsertRect.bottom);
        } else if (isInside(mClipRect, new PointF(mInsertRect.right,
                mInsertRect.bottom))) { // 右下点在inner内
            dx += (mClipRect.right - mInsertRect.right);
            dy += (mClipRect.bottom - mInsertRect.bottom);
        } else if (mInsertRect.left > mClipRect.left
                && mInsertRect.left <= mClipRect.right
                && mInsertRect.top <= mClipRect.top
                && mInsertRect.bottom >= mClipRect.bottom) { // 左边越界
            dx += (mClipRect.left - mInsertRect.left);
        } else if (hasInsertRect && mInsertRect.right < mClipRect.right
                && mInsertRect.right >= mClipRect.left
                && mInsertRect.top <= mClipRect.top
                && mInsertRect.bottom >= mClipRect.bottom) { // 右边越界
            dx += (mClipRect.right - mInsertRect.right);
        } else if (hasInsertRect && mInsertRect.top > mClipRect.top
                && mInsertRect.top <= mClipRect.bottom
                && mInsertRect.left <= mClipRect.left
                && mInsertRect.right >= mClipRect.right) { // 上边越界
            dy += (mClipRect.top - mInsertRect.top);
        } else if (hasInsertRect && mInsertRect.bottom < mClipRect.bottom
                && mInsertRect.bottom >= mClipRect.top
                && mInsertRect.left <= mClipRect.left
                && mInsertRect.right >= mClipRect.right) { // 下边越界
            dy += (mClipRect.bottom - mInsertRect.bottom);
        } else {
            dx = (int) toMatrixArray[Matrix.MTRANS_X];
            dy = (int) toMatrixArray[Matrix.MTRANS_Y];
        }
        toMatrixArray[Matrix.MTRANS_X] = dx;
        toMatrixArray[Matrix.MTRANS_Y] = dy;
        toMatrix.setValues(toMatrixArray);
    }

    /**
     * Returns the part of the visible image inside the frame. When the two do not overlap,
     * RectF.intersect leaves r as the whole visible rect.
     */
    private RectF getInsertRect(Matrix matrix) {
        RectF r = null;
        r = getVisibleRect(matrix);
        r.intersect(mClipView.getClipRect());
        return r;
    }

    /**
     * Strict comparisons: a point lying on the rect's border counts as outside, so an exactly
     * aligned corner falls through to the later cases in fixMatrix.
     */
    private boolean isInside(RectF rect, PointF point) {
        return (point.x < rect.right && point.x > rect.left && point.y < rect.bottom && point.y > rect.top);
    }

    /**
     * Builds the image's on-screen box from the drawable bounds and the matrix's translation,
     * scale and skew, then orders the corners with min and max. This gives a positive box for
     * quarter turns: at 90 degrees MSCALE_X is 0 and MSKEW_X is -1, so right = left - height and
     * bottom = top + width. With no drawable it returns an empty rect at the origin.
     */
    private RectF getVisibleRect(Matrix matrix) {
        Drawable d = mSouceImageView.getDrawable();
        RectF rect;
        if (d == null) {
            rect = new RectF(0, 0, 0, 0);
        } else {
            Rect r = d.getBounds();
            int width = r.width();
            int height = r.height();

            float fs[] = new float[9];
            matrix.getValues(fs);
            Rect imageRect = new Rect();
            // MPERSP_2 is 1 for an affine matrix, so these stay at the drawable's size.
            int cvsWidth = (int) (width * fs[Matrix.MPERSP_2]);
            int conHeight = (int) (height * fs[Matrix.MPERSP_2]);
            imageRect.left = (int) fs[Matrix.MTRANS_X];
            imageRect.top = (int) fs[Matrix.MTRANS_Y];
            imageRect.right = (int) (imageRect.left + cvsWidth * fs[Matrix.MSCALE_X] + conHeight * fs[Matrix.MSKEW_X]);
            imageRect.bottom = (int) (imageRect.top + conHeight
                    * fs[Matrix.MSCALE_X] - cvsWidth * fs[Matrix.MSKEW_X]);

            rect = new RectF();
            rect.left = Math.min(imageRect.left, imageRect.right);
            rect.top = Math.min(imageRect.top, imageRect.bottom);
            rect.right = Math.max(imageRect.left, imageRect.right);
            rect.bottom = Math.max(imageRect.top, imageRect.bottom);
        }
        return rect;
    }

    /**
     * True when the visible image does not fully contain the frame, i.e. some of the frame would
     * show empty space.
     */
    private boolean isMatrixOutFrame(Matrix curMatrix){
        boolean result = false;
        RectF rect = getVisibleRect(curMatrix);
        RectF toRect = mClipView.getClipRect();
        if(!rect.contains(toRect)){
            result = true;
        }
        return result;
    }
    /**
     * Returns null when there is no bitmap. Otherwise it crops the frame's area from the scaled
     * bitmap, rotates it to match the display, and scales it down so the longer side is at most
     * 400, e.g. an 800x600 crop gives 400x300.
     */
    public Bitmap getBitmap(){
        Rect clipRect = getClipRect();
        Bitmap resultBitmap = null;
        if(clipRect == null){
            resultBitmap = null;
        }else{
            float scale = 1f;
            int tmpWidth =  Math.max(clipRect.width(),clipRect.height());
            if(tmpWidth > 400){
                scale = (float)400 / tmpWidth;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(getDegrees());
            matrix.postScale(scale, scale);
            resultBitmap = Bitmap.createBitmap(mBitmap, clipRect.left, clipRect.top, clipRect.right - clipRect.left, clipRect.bottom - clipRect.top, matrix, false);
        }
        return resultBitmap;
    }

    /**
     * Same box as getVisibleRect but taken from the ImageView's current matrix and left unordered,
     * so a reversed left/right or top/bottom reveals the rotation that getDegrees reads. It
     * expects a drawable to be set.
     */
    private Rect getScaleRect(){
        Drawable d = mSouceImageView.getDrawable();
        Rect r = d.getBounds();
        int width = r.width();
        int height = r.height();
        Matrix m = mSouceImageView.getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);
        Rect newR = new Rect();
        int cHeight = (int) (width * values[8]);
        int cWidth = (int) (height * values[8]);
        newR.left = (int) values[2];
        newR.top = (int) values[5];
        newR.right = (int) (newR.left + cHeight * values[0] + cWidth * values[1]);
        newR.bottom = (int) (newR.top + cWidth * values[0] - cHeight * values[1]);
        return newR;
    }

    /**
     * Expresses the frame's overlap with the image as fractions of the displayed image, measured
     * from presentRect's origin corner. That corner is where the bitmap's own top-left lands after
     * rotation. Scaling the fractions by the bitmap size gives a rect in mBitmap pixels.
     */
    private Rect getClipRect(){

        if(mBitmap == null){
            return null;
        }
        Rect presentRect = getScaleRect();
        RectF mClipRect = getInsertRect(mSouceImageView.getImageMatrix());
        int bitMapWidth = mBitmap.getWidth();
        int bitMapHeight = mBitmap.getHeight();
        // The first point is the reference origin; the other four are the overlap's corners, and
        // the nearest and farthest of them span the crop.
        Point LTPoint = new Point(presentRect.left,presentRect.top);
        Point LBPoint = new Point((int)mClipRect.left,(int)mClipRect.top);
        Point RBPoint = new Point((int)mClipRect.left,(int)mClipRect.bottom);
        Point RTPoint = new Point((int)mClipRect.right,(int)mClipRect.top);
        Point RRPoint = new Point((int)mClipRect.right,(int)mClipRect.bottom);
        Point min = getCloest(LTPoint,LBPoint,RBPoint,RTPoint,RRPoint);
        Point max = getFarthest(LTPoint,LBPoint,RBPoint,RTPoint,RRPoint);
        int width = Math.abs(presentRect.right - presentRect.left);
        int height = Math.abs(presentRect.bottom - presentRect.top);
        // E.g. unrotated, an image spanning 0 to 1080 with the overlap from 180 to 900 gives lp
        // 0.1667 and rp 0.8333, which on a 1080 px bitmap is 180 to 900.
        float lp = (float)Math.abs(min.x - presentRect.left)/width;
        float rp = (float)Math.abs(max.x - presentRect.left)/width;
        float tp = (float)Math.abs(min.y - presentRect.top)/height;
        float bp = (float)Math.abs(max.y - presentRect.top)/height;
        int degrees = getDegrees();
        // After a quarter turn the bitmap's width runs along screen y, so the axes and fractions
        // swap.
        if(degrees == 90 || degrees == 270){
            width = Math.abs(presentRect.bottom - presentRect.top);
            height = Math.abs(presentRect.right - presentRect.left);
            lp = (float)Math.abs(min.y - presentRect.top)/width;
            rp = (float)Math.abs(max.y - presentRect.top)/width;
            tp = (float)Math.abs(min.x - presentRect.left)/height;
            bp = (float)Math.abs(max.x - presentRect.left)/height;
        }

        Rect resultRect = new Rect((int)(lp*bitMapWidth), (int)(tp*bitMapHeight), (int)(rp*bitMapWidth), (int)(bp*bitMapHeight));
        return resultRect;
    }

    /**
     * Sorts the points by descending squared distance from center and returns the first.
     * Arrays.asList is backed by the varargs array, so the sort reorders that array, and ties keep
     * their given order.
     */
    private Point getFarthest(final Point center,Point... points){
        List<Point> list = Arrays.asList(points);
        Collections.sort(list, new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                double lhsDis = Math.pow((lhs.x - center.x), 2) + Math.pow((lhs.y - center.y), 2);
                double rhsDis = Math.pow((rhs.x - center.x), 2) + Math.pow((rhs.y - center.y), 2);
                if(lhsDis < rhsDis){
                    return 1;
                }else if (lhsDis == rhsDis){
                    return 0;
                }else {
                    return -1;
                }
            }
        });
        return list.get(0);
    }

    /**
     * The ascending counterpart of getFarthest: it returns the point nearest to center, with ties
     * going to the earlier argument.
     */
    private Point getCloest(final Point center,Point... points){
        List<Point> list = Arrays.asList(points);
        Collections.sort(list, new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                double lhsDis = Math.pow((lhs.x - center.x), 2) + Math.pow((lhs.y - center.y), 2);
                double rhsDis = Math.pow((rhs.x - center.x), 2) + Math.pow((rhs.y - center.y), 2);
                if(lhsDis < rhsDis){
                    return -1;
                }else if (lhsDis == rhsDis){
                    return 0;
                }else {
                    return 1;
                }
            }
        });
        return list.get(0);
    }

    /**
     * Infers a quarter turn from which extents of the unordered box are reversed. For a +90
     * rotation right = left - height and bottom = top + width, which gives 90; for -90 only top >
     * bottom, which gives 270. Any other box gives 0.
     */
    private int getDegrees(){
        int degrees = 0;
        Rect presentRect = getScaleRect();
        if(presentRect.left > presentRect.right && presentRect.top < presentRect.bottom){
            degrees = 90;
        }
        if(presentRect.left > presentRect.right && presentRect.top > presentRect.bottom){
            degrees = 180;
        }
        if(presentRect.left < presentRect.right && presentRect.top > presentRect.bottom){
            degrees = 270;
        }
        return degrees;
    }

    /**
     * Does nothing for a null window. Otherwise the status bar height is the top of the visible
     * display frame and the title bar height is the content view's top minus it.
     */
    private void getBarHeight(Window window) {
        if(window != null){
            Rect r = new Rect();    //The rectangle holding the window rectangle.  
            View v = window.getDecorView();
            if(v != null){
                //Get the window rectangle  
                v.getWindowVisibleDisplayFrame(r);  

                //Get the height of status bar (in pixel)  
                statusBarHeight = r.top;              
                //Get the content view  
                View cv = window.findViewById(Window.ID_ANDROID_CONTENT);  
        
                //Get the top of content view  
                int contentViewTop = cv.getTop();  

                //Finally you can get the title bar height  
                titleBarHeight = contentViewTop - statusBarHeight; 
            }
            
        }  
    }

    /**
     * True when the visible image's shorter side exceeds MAX_SCALE times this layout's width, e.g.
     * beyond 10800 px on a 1080 px wide layout.
     */
    private boolean isOutScale(Matrix curMatrix){
        boolean result;

        float[] mTempValues = new float[9];
        curMatrix.getValues(mTempValues);
        float minimum = Math.min(getVisibleRect(curMatrix).width(), getVisibleRect(curMatrix).height());
        result = minimum > MAX_SCALE * (getWidth());

        return result;
    }

    /**
     * Each rotate button turns the image a quarter turn about the frame's center; other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_roate_left:
                rotate(-90);
                break;
            case R.id.bt_roate_right:
                rotate(90);
                break;
            default:
                break;
        }
    }
}
