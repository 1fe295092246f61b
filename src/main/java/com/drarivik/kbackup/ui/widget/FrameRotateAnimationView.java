/*
 * A spinner that rotates a bitmap in fixed steps on a timer. start schedules a Timer task every
 * 150 ms that posts a message to AnimHandler. The handler is bound to the looper of the thread
 * that built this view, and it invalidates the view while the running flag is set. Each onDraw
 * advances the angle by one step and draws the bitmap rotated about its centre. stop cancels the
 * timer and clears the flag, so any message still queued is dropped.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.StyleableIds;

import java.util.Timer;
import java.util.TimerTask;

public class FrameRotateAnimationView extends ImageView
{
	AnimHandler mHandler = new AnimHandler(this);

	boolean mIsAnimationRunning = false;
	int mDegreeCache = 0;
	int mDegreeIncVal = 45;
	Bitmap mBitmapCache = null;
	Matrix matrix = new Matrix();
	int mDivVal = 0;

	Timer mTimer = null;
	TimerTask mLoadingChecker = null;

	int debugVal = 0;

	int mRotateSrcResId = 0;

	public FrameRotateAnimationView(Context context)
	{
		super(context);
		mRotateSrcResId = R.drawable.loading_icon_cycle;
	}

	public FrameRotateAnimationView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FrameRotateAnimationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.frameRotateAnimationViewAttrs, defStyle, 0);
		{
			// Index 0 of the styleable array supplies the bitmap resource, and the default loading
			// icon is used when the attribute is absent.
			mRotateSrcResId = a.getResourceId(0, R.drawable.loading_icon_cycle);
		}
		a.recycle();
	}

	public void start()
	{
		// Repeated calls while running are ignored, so only one timer exists at a time.
		if (mIsAnimationRunning == false)
		{
			mIsAnimationRunning = true;

			mTimer = new Timer();

			mLoadingChecker = new TimerTask()
			{

				@Override
				public void run()
				{
					if (mHandler != null)
					{
						mHandler.sendEmptyMessage(AnimHandler.ANIM_SHOW_MSG);
					}
				}
			};

			mTimer.schedule(mLoadingChecker, AnimHandler.ANIM_SHOW_DURATION, AnimHandler.ANIM_SHOW_DURATION);
		}
	}

	public void stop()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mLoadingChecker != null)
		{
			mLoadingChecker.cancel();
			mLoadingChecker = null;
		}

		mIsAnimationRunning = false;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();

		if (mBitmapCache == null)
		{
			// The bitmap is decoded lazily on the first draw and kept for all later frames.
			mBitmapCache = BitmapFactory.decodeResource(getResources(), mRotateSrcResId);
		}

		// Every draw advances the angle, not only timer ticks. Steps run 45, 90, and so on up to
		// 360; then 405 exceeds 360 and resets to 45. That gives eight frames per turn, about 1.2
		// s at one frame per 150 ms.
		mDegreeCache += mDegreeIncVal;
		if (mDegreeCache > 360)
		{
			mDegreeCache = mDegreeIncVal;
		}

		matrix.setRotate(mDegreeCache, mBitmapCache.getWidth() / 2, mBitmapCache.getHeight() / 2);

		// super.onDraw is not called, so only this bitmap is painted, at the view's origin.
		canvas.drawBitmap(mBitmapCache, matrix, null);

		canvas.restore();
	}

	static class AnimHandler extends Handler
	{
		final FrameRotateAnimationView animView;
		public static final int ANIM_SHOW_MSG = -889537735;
		public static final int ANIM_SHOW_DURATION = 150;

		AnimHandler(FrameRotateAnimationView inAnimView)
		{
			animView = inAnimView;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive after stop are ignored here, because the Timer thread may have
			// queued them before it was cancelled.
			if (animView.mIsAnimationRunning == false)
			{
				return;
			}

			switch (msg.what)
			{
			case ANIM_SHOW_MSG:
				animView.invalidate();
				break;
			}

			super.handleMessage(msg);
		}
	}

}
