/*
 * ImageView that shows its bitmap drawable with chosen corners rounded and made transparent. When
 * the measured size changes or the drawable is replaced, getDrawBitmap builds a new bitmap at the
 * view's size through getRoundedCornerBitmap. The result is cached along with the drawable it came
 * from, and onDraw draws only that cache. The cache is recycled on detach and before each rebuild.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.kbackup.StyleableIds;

/**
 *
 * 实现图片圆角和自定义切角位置的控件
 *
 *         mRoundRange为图片切割的范围：
 *          RANGE_LEFT_TOP = 0x1: 左上角 RANGE_LEFT_BOTTOM = 0x2: 左下角
 *         RANGE_RIGHT_TOP = 0x4: 右上角 RANGE_RIGHT_BOTTOM = 0x8: 右下角
 *
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * Bit flags for mRoundRange: a set bit rounds that corner. The default sets all four bits, so
	 * every corner is rounded.
	 */
	public final int  RANGE_LEFT_TOP = 0x1;
	public final int  RANGE_LEFT_BOTTOM = 0x2;
	public final int  RANGE_RIGHT_TOP = 0x4;
	public final int  RANGE_RIGHT_BOTTOM = 0x8;

	/**
	 * Corner radii in pixels. Without attributes the default 5 is scaled by density, so 5 at
	 * density 2 gives 10; with attributes, a missing value stays 5 px unscaled.
	 */
	private int mRoundWidth = 5;
	private int mRoundHeight = 5;
	private int mRoundRange = RANGE_LEFT_TOP | RANGE_LEFT_BOTTOM | RANGE_RIGHT_TOP | RANGE_RIGHT_BOTTOM;

	private Bitmap mRoundBitmap = null;
	private Drawable mRoundDrawable = null;

	/**
	 * Size of the output bitmap, zero until first measured; no bitmap is built while either value
	 * is zero.
	 */
	private int mControlWidth = 0;
	private int mControlHeight = 0;
	private Rect mRectSrc = new Rect();
	private Rect mRectDst = new Rect();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * After this, onDraw sees null and rebuilds the bitmap, provided a size is known.
	 */
	public void recycle() {
		if (null != mRoundBitmap) {
			mRoundBitmap.recycle();
			mRoundBitmap = null;
			System.gc();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		if (null == attrs) {
			float tmpDensity = context.getResources().getDisplayMetrics().density;
			mRoundWidth = (int) (mRoundWidth * tmpDensity);
			mRoundHeight = (int) (mRoundHeight * tmpDensity);
		} else {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					StyleableIds.RoundAngleImageView);
			mRoundWidth = ta.getDimensionPixelSize(0, mRoundWidth);
			mRoundHeight = ta.getDimensionPixelSize(1, mRoundHeight);
			mRoundRange = ta.getInt(2, mRoundRange);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilds when the cache was freed or the drawable has changed since the last build.
		if ((null == mRoundBitmap || getDrawable() != mRoundDrawable)
				&& 0 < mControlWidth && 0 < mControlHeight) {
			mRoundBitmap = getDrawBitmap();
			if (null != mRoundBitmap) {
				mRectSrc.set(0, 0, mRoundBitmap.getWidth(), mRoundBitmap.getHeight());
				mRectDst.set(0,0,mControlWidth, mControlHeight);
			}
		}
		// The cache is scaled from its own bounds to the view size. ImageView's own drawing is
		// skipped, so nothing shows until a bitmap exists.
		if (null != mRoundBitmap) {
			canvas.drawBitmap(mRoundBitmap, mRectSrc, mRectDst, null);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = getMeasuredWidth();
		int measureHeight = getMeasuredHeight();
		// Falls back to the spec sizes when measuring gives zero.
		if (0 == measureWidth || 0 == measureHeight) {
			measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		if (0 < measureWidth && 0 < measureHeight) {
			if (mControlHeight == measureHeight
					&& mControlWidth == measureWidth) {
				return;
			} // 大小没变化，不处理
			mControlHeight = measureHeight;
			mControlWidth = measureWidth;
			mRoundBitmap = getDrawBitmap();
			if (null != mRoundBitmap) {
				mRectSrc.set(0, 0, mRoundBitmap.getWidth(), mRoundBitmap.getHeight());
				mRectDst.set(0,0,mControlWidth, mControlHeight);
			}
		}
	}

	private Bitmap getDrawBitmap() {
		Bitmap drawBitmap = null;
		Drawable drawable = getDrawable();
		// Remembered so onDraw can detect a replaced drawable; a null drawable returns null. Any
		// non-null drawable must be a BitmapDrawable, or the cast fails.
		mRoundDrawable = drawable;
		if (null != drawable){
			drawBitmap = ((BitmapDrawable)drawable).getBitmap();
			// 设置圆角类型
			boolean left_top = 0 ==(mRoundRange & RANGE_LEFT_TOP);
			boolean left_bottom =  0 ==(mRoundRange & RANGE_LEFT_BOTTOM);
			boolean right_top =  0 ==(mRoundRange & RANGE_RIGHT_TOP);
			boolean right_bottom =  0 ==(mRoundRange & RANGE_RIGHT_BOTTOM);
			recycle(); // 去切图去背景色之前，先释放
			drawBitmap = RoundAngleImageView.getRoundedCornerBitmap(
					getContext(), drawBitmap, mRoundHeight, mRoundWidth,
					mControlWidth, mControlHeight, left_top, 
					right_top, left_bottom, right_bottom);
		}
		return drawBitmap;
	}
	
	/**
	 * 生成需要去掉切角的bitmap
	 *
	 * @param context
	 *            上下文
	 * @param bitmap
	 *            需要去掉切角的图片
	 * @param width
	 *            输出图片的宽度，一定要与图片显示的区域一样大
	 * @param height
	 *            输出图片的高度，一定要与图片显示的区域一样大
	 * @param leftTop
	 *            为true时左上角不切角
	 * @param leftBottom
	 *            为true时左下角不切角
	 * @param rightTop
	 *            为true时右上角不切角
	 * @param rightBottom
	 *            为true时右下角不切角
	 * @return 去了切角的Bitmap对象，传入参数中的切角位置切角部分透明，其他部分原样输出；内存不足时返回null
	 */
	public static Bitmap getRoundedCornerBitmap(Context context,
			Bitmap bitmap,
			int rx, int ry,
			int width, int height,
			boolean leftTop,
			boolean rightTop,
			boolean leftBottom,
			boolean rightBottom) {
		Bitmap roundedCornerBitmap = null;

		try {
			// The output has the view's size, not the source bitmap's size. If allocation runs out
			// of memory, null is returned and nothing is drawn.
			roundedCornerBitmap = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			roundedCornerBitmap = null;
		}
		if (null == roundedCornerBitmap) {
			return null;
		}

		Canvas canvas = new Canvas(roundedCornerBitmap);
		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, rx, ry, paint); // 需要切角的话，就相当于在此bitmap上切了4个角

		// Each square corner is filled with a quarter of the area; for a 200 by 100 bitmap, the
		// top-left quarter spans 0,0 to 100,50 and covers that rounded edge.
		if (leftTop) { // 将不需要切角的位置用矩形补上
			canvas.drawRect(0, 0, width / 2, height / 2, paint);
		}
		if (rightTop) {
			canvas.drawRect(width / 2, 0, width, height / 2, paint);
		}
		if (leftBottom) {
			canvas.drawRect(0, height / 2, width / 2, height, paint);
		}
		if (rightBottom) {
			canvas.drawRect(width / 2, height / 2, width, height, paint);
		}

		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 显示相交部分，相当于“与”操作
		// The whole source is scaled into the output and kept only where the mask is opaque, so
		// cut corners end up transparent.
		canvas.drawBitmap(bitmap, srcRect, rect, paint);

		return roundedCornerBitmap;
	}
}
