/*
 * Abstract FrameLayout that moves between a normal state and a top state with a vertical slide.
 * Touches on the main view go through onTouch into a GestureDetector, whose listener calls
 * showAnimationToTop. presetAnimation resizes views before the slide, and the up or down end
 * listener resizes again and sets mTopState. The flags and heights are shared with those helper
 * classes, and mMaxHeight is derived only at the first layout.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 下拉放大布局(在顶部的时候，下拉到一定程度时候，布局放大)
 */
public abstract class PullZoomLayout extends FrameLayout implements View.OnTouchListener {    	
    protected View mMainView = null;
	protected View mExtendedView = null;
	public static final int ANIMATION_DURATION = 300;
	
	int mExtendedViewMaxHeight = 0;
	int mExtendedViewMinHeight = 0;	
	int mNormalHeight = 0;     
	/**
	 * Height of the layout during the upward slide: the normal height plus the extended view's
	 * range. For example, a normal height of 800 with an extended view from 100 to 300 gives 1000.
	 */
	int mMaxHeight = 0;	
	private boolean mEnabled = false;
	boolean mAnimRunning = false;
	boolean mTopState = false;
	/**
	 * Set once a gesture has triggered a slide and cleared on up or cancel, so one touch sequence
	 * starts at most one slide from the gesture listener.
	 */
	boolean mTapped = false;		
	int mTouchSlop = 0;
	private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = null;
	
	private PullZoomLayout$OnUpListener mUpListener = null;
	private PullZoomLayout$OnDownListener mDownListener = null;
	PullDelegate mDelegate = null;	
	private PullZoomLayout$PullGestureListener mOnGestureListener = null;
	private GestureDetector mGestureDetector = null;

	
    public PullZoomLayout(Context context) {
        super(context); 
        init(context);
    }

    public PullZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullZoomLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		mUpListener = new PullZoomLayout$OnUpListener(this);
		mDownListener = new PullZoomLayout$OnDownListener(this);
		mOnGestureListener = new PullZoomLayout$PullGestureListener(this);
		mGestureDetector = new GestureDetector(context, mOnGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		
		// Heights are captured on the first global layout only. The listener stays registered but
		// ignores later passes, so later size changes don't update mNormalHeight or mMaxHeight.
		if (getHeight() == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;
					@Override
					public void onGlobalLayout() {
						if (isFirst) {
						    isFirst = false;
						    
						    mNormalHeight = getMeasuredHeight();
						    mMaxHeight = mExtendedViewMaxHeight - mExtendedViewMinHeight + mNormalHeight;
						}
					}
				});
		}
	}
	
	public void setPullEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	public void setMainView(View view) {
		mMainView = view;
		if (mMainView != null) {
			mMainView.setOnTouchListener(this);
		}
	}
	
	/**
	 * A null view resets both heights to zero, which makes the slide distance zero.
	 */
	public void setExtendedView(View view, int minHeight, int maxHeight) {
		mExtendedView = view;
		if (mExtendedView != null) {
			mExtendedViewMinHeight = minHeight;
			mExtendedViewMaxHeight = maxHeight;
		} else {
			mExtendedViewMinHeight = 0;
			mExtendedViewMaxHeight = 0;
		}
	}
	
	/**
	 * Jumps to the normal state without animation. The extended view must already be set, and the
	 * main view's height is left unchanged.
	 */
	public void resetToNormal() {
		clearAnimation();
		mTopState = false;
		mAnimRunning = false;
		ViewGroup.LayoutParams params = mExtendedView.getLayoutParams();
		params.height = mExtendedViewMaxHeight;
		mExtendedView.setLayoutParams(params);
		params = getLayoutParams();
		params.height = mNormalHeight;
		setLayoutParams(params);
	}
	
	public void resetToNormalWithAnimation() {
		if (mTopState) {
			showAnimationToTop(false);
		}
	}
	
	public void setDelegate(PullDelegate delegate) {
		mDelegate = delegate;		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		if (mEnabled && mExtendedView != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (mTapped) {
						// 将已经down的事件复位，否则，外界会不知道.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
					mTapped = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// While a slide runs, moves are consumed here and never reach the detector.
					if (mAnimRunning) {
						consume = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mTapped = false;
					break;
			}
			if (!consume) {
				consume = mGestureDetector.onTouchEvent(event);
			}
		}
		return consume;
	}

	protected boolean canPullZoom() {
		return mTopState;
	}

	protected boolean canPushZoom() {
		return !mTopState;
	}
	
	/**
	 * true slides to the top only when no gesture has already started a slide; false slides back
	 * only while a gesture's flag is still set.
	 */
	public void scrollToTop(boolean forceStart) {
		if (forceStart && !mTapped) {
			showAnimationToTop(true);
		} else if (!forceStart && mTapped) {
			showAnimationToTop(false);
		}
	}
	
	/**
	 * Translates from 0 to minus the height range when going up, or from there back to 0 when
	 * going down; an extended view from 100 to 300 slides 200 px. The listener chosen here applies
	 * the final heights.
	 */
	final void showAnimationToTop(boolean top) {
		presetAnimation(top);
		int diffHeight = mExtendedViewMaxHeight - mExtendedViewMinHeight;
		// 确定平移的方向
		TranslateAnimation anim = new TranslateAnimation(
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, top ? 0 : -diffHeight,
										Animation.ABSOLUTE, top ? -diffHeight : 0);
		anim.setInterpolator(mAccelerateDecelerateInterpolator);
		anim.setAnimationListener(top ? mUpListener : mDownListener);
		anim.setDuration(ANIMATION_DURATION);
		startAnimation(anim);
	}
	
	private void presetAnimation(boolean top) {
	    // Set before any resizing, so moves that arrive during the slide are swallowed.
	    mAnimRunning = true;

		if (mDelegate != null)
		    mDelegate.onTopBegin(top);
		
		// Going up, this layout first grows to mMaxHeight; going down, the extended view first
		// gets back its max height.
		if (top) {
			onLayoutUpdate(mMaxHeight);
		} else {
			onExtendedLayoutUpdate(mExtendedViewMaxHeight);
		}
	}
	
	// 更新布局和主视图的高度
    protected void onLayoutUpdate(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);

        if (mMainView != null) {
            layoutParams = mMainView.getLayoutParams();
            layoutParams.height = height;
            mMainView.setLayoutParams(layoutParams);
        }
    }
	
	// 更新扩展视图的高度
	protected void onExtendedLayoutUpdate(int height) {
        if (mExtendedView == null)
            return;
        
		ViewGroup.LayoutParams layoutParams = mExtendedView.getLayoutParams();
		layoutParams.height = height;
		mExtendedView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Called by both end listeners after the flags are updated and before the delegate's onTopEnd.
	 */
	protected abstract void afterAnimation();	
	

	/**
	 * 顶部动画delegate
	 */
	public interface PullDelegate {
		/**
		 * Called with the direction before the slide starts; onTopEnd is called when the slide
		 * ends.
		 */
		public abstract void onTopBegin(boolean top);
		public abstract void onTopEnd(boolean top);
	}
}
