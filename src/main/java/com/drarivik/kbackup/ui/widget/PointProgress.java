/*
 * Animates a row of six dot images as a busy indicator. startShowAnimation fades the dots in one
 * after another on API 11 and up, and the last dot's fade starts the repeating wave; on older
 * versions the wave starts at once. The wave runs on a Handler whose message carries the wave's
 * start index in arg1: five places from that index get rising alpha from ANIM_POINT_ALPHA, other
 * dots full alpha, and the index advances every 60 ms. startHideAnimation lets the wave end after
 * one last pass, and stopAnimation stops it at its next message.
 */
package com.drarivik.kbackup.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.kbackup.R;

@SuppressLint("HandlerLeak")
public class PointProgress extends LinearLayout {
	
	/**
	 * Alpha, out of 255, of the dot j places after the wave's start index.
	 */
	static final int[] ANIM_POINT_ALPHA = {26, 77, 128, 179, 230};
	
	// 小黑点显示动画间隔时间
	private static final int POINT_SHOW_ANIM_DURATION = 300;
	// 小黑点重复动画间隔时间
	private static final int POINT_REPEAT_ANIM_DURATION = 60;
	
	// 进度条小黑点个数
	private static final int PROGRESS_POINT_COUNT = 6;
	
	// 小黑点动画个数
	static final int ANIM_POINT_COUNT = ANIM_POINT_ALPHA.length;
	/**
	 * Equals 3: the wave starts at -3, so only its last two values fall on dots 0 and 1, and it
	 * wraps when the index reaches 6 + 3 = 9.
	 */
	static final int ANIM_POINT_EX_COUNT = ANIM_POINT_COUNT - 2;
	
	private static final int MSG_REPEAT_ANIM = 100;
	
	/**
	 * Cleared by stopAnimation; the handler ignores messages while false, which ends the loop.
	 */
	boolean mAnimRunning;
	boolean mNeedHideAnim;
	
		
	RepeatAnimHandler mHandler;
	
	// 脱离窗口时循环动画是否被暂停
	private boolean mRepeatPaused;

	ImageView[] mPointViews;
	
	private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator;
	// 小黑点显示动画
	private Animation[] mPointShowAnim;
	
	// 控件是否支持透明度动画
	private boolean mIsAlphaSupported = true;
		
	public PointProgress(Context context) {
		super(context);

		initProgressSubCtrl(context);
	}

	public PointProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initProgressSubCtrl(context);
	}
		
	/**
	 * 初始化子控件
	 * @param context
	 */	
	private void initProgressSubCtrl(Context context) {
		setOrientation(HORIZONTAL);
		
		
		mIsAlphaSupported = isAlphaSupported();
		
		// 进度条点
		mPointViews = new ImageView[PROGRESS_POINT_COUNT];
		int paddingWidth = getResources().getDimensionPixelSize(R.dimen.point_progress_padding);
		for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
			mPointViews[i] = newPoint(context, paddingWidth);
			addView(mPointViews[i]);
		}
		
		// Android 3.0以下透明度不支持，因此小黑点显示动画不需要播放
		if (mIsAlphaSupported) {
			// 小黑点显示动画
			mPointShowAnim = new Animation[PROGRESS_POINT_COUNT];
			mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
			for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
				mPointShowAnim[i] = createAlphaAnimation(0.0f, 1.0f, i);
				// Only the last dot gets the listener, since its 1500 ms offset makes its fade end
				// last.
				if (i == PROGRESS_POINT_COUNT - 1) {
					mPointShowAnim[i].setAnimationListener(new ShowAnimListener());
				}
			}
		}
		
		mHandler = new RepeatAnimHandler();
	}
	
	/**
	 * 当前版本是否支持透明度（版本不低于Android 3.0）
	 * @return	true:支持，false:不支持（Android 3.0以下）
	 */
	private boolean isAlphaSupported() {
		if (Build.VERSION.SDK_INT >= 11) {
			return true;
		} else {
			return false;
		}
	}

	private ImageView newPoint(Context context, int paddingWidth) {
        ImageView point = new ImageView(context);
        point.setImageResource(R.drawable.point_progress_round);
        point.setPadding(paddingWidth, 0, paddingWidth, 0);

        return point;
    }
	
	/**
	 * 创建透明度动画
	 * @param beginAlpha		开始透明度
	 * @param endAlpha			结束透明度
	 * @param offset			动画序号，用于计算偏移时间
	 */
	private Animation createAlphaAnimation(float beginAlpha, float endAlpha, int offset) {
		AlphaAnimation anim = new AlphaAnimation(beginAlpha, endAlpha);
		anim.setInterpolator(mAccelerateDecelerateInterpolator);
		anim.setDuration(POINT_SHOW_ANIM_DURATION);
		// Dot i starts at i * 300 ms, just as dot i - 1 finishes its 300 ms fade.
		anim.setStartOffset(POINT_SHOW_ANIM_DURATION * offset);
		
		return anim;
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resuming restarts the wave from -3, not from where it stopped.
        if (mRepeatPaused) {
            mRepeatPaused = false;
            if (mAnimRunning) {
                Message msg = Message.obtain();
                msg.what = MSG_REPEAT_ANIM;
                msg.arg1 = (-ANIM_POINT_EX_COUNT);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRepeatPaused = mHandler.hasMessages(MSG_REPEAT_ANIM);
        mHandler.removeMessages(MSG_REPEAT_ANIM);
    }
    
    public void startShowAnimation() {
    	mAnimRunning = true;
		for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
			// Restores full alpha in case an earlier hide pass left dots transparent.
			setImageViewAlpha(mPointViews[i], 255);
		}
		
		// Android 3.0以下透明度不支持，因此小黑点显示动画不需要播放
		if (mIsAlphaSupported) {
			for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
				mPointViews[i].startAnimation(mPointShowAnim[i]);
			}
		} else {
			startRepeatAnimation();
		}
	}
    
    @SuppressLint("NewApi")
	final void setImageViewAlpha(ImageView imageView, int alphaValue) {
		if (mIsAlphaSupported) {
			imageView.setAlpha(alphaValue);
		} else {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setAlpha(alphaValue);
				imageView.invalidate();
			}
		}
	}
	 
	/**
	 * Only sets the flag; the running wave hides dots as it passes them.
	 */
	public void startHideAnimation() {
		mNeedHideAnim = true;
	}
	
    final void startRepeatAnimation() {
    	mNeedHideAnim = false;
    	
    	Message msg = Message.obtain();
    	msg.what = MSG_REPEAT_ANIM;
    	msg.arg1 = (-ANIM_POINT_EX_COUNT);
    	mHandler.sendMessage(msg);
    }
    
    /**
     * A pending wave message still arrives once, then returns without posting another.
     */
    public void stopAnimation() {
    	mAnimRunning = false;
    	for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
			mPointViews[i].clearAnimation();
		}
    }
    
    
	/**
	 * 显示动画监听类
	 */
	class ShowAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 开始循环动画
			startRepeatAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	class RepeatAnimHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (!mAnimRunning) {
				return;
			}
			
			switch (msg.what) {
			case MSG_REPEAT_ANIM:
				int startIndex = msg.arg1;
				// Wraps the wave back to start at -3.
				if (startIndex == (PROGRESS_POINT_COUNT + ANIM_POINT_EX_COUNT)) {
					startIndex = -ANIM_POINT_EX_COUNT;
				}
				for (int i = 0; i < PROGRESS_POINT_COUNT; i++) {
					// 需要隐藏动画且小黑点下标已经播放过动画，则设置小黑点透明度为零
					if (mNeedHideAnim && i < (startIndex)) {
						setImageViewAlpha(mPointViews[i], 0);
					} else { 
						// 循环小黑点动画
						boolean supPlusIndex = false;
						// Example at index -3: dot 0 matches j = 3 for 179, dot 1 matches j = 4
						// for 230, other dots get 255.
						for (int j = 0; j < ANIM_POINT_COUNT; j++) {
							if (startIndex + j == i) {
								setImageViewAlpha(mPointViews[i], ANIM_POINT_ALPHA[j]);
								supPlusIndex = true;
								break;
							}
						}
						
						// 当前确定小黑点不在范围内（两边特殊情况下处理）
						if (!supPlusIndex) {
							setImageViewAlpha(mPointViews[i], 255);
						}
					}
				}
				
				// 循环显示动画（使用第一个点循环动画）
				startIndex++;
				
				// 只有当不需要隐藏动画，或小黑点动画循环结束前才继续循环动画
				if (!mNeedHideAnim || startIndex < (PROGRESS_POINT_COUNT + ANIM_POINT_EX_COUNT)) {
					Message msgRepeat = Message.obtain();
					msgRepeat.what = MSG_REPEAT_ANIM;
					msgRepeat.arg1 = (startIndex);
					mHandler.sendMessageDelayed(msgRepeat, POINT_REPEAT_ANIM_DURATION);
				}
				
				break;

			default:
				break;
			}
		}
	}
}
