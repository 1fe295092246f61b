/*
 * Counts a number up from 1 to a maximum on screen, then clears and hides itself. init sets the
 * target and step size, startNumberAnimation posts a start message to the view's handler, and the
 * handler calls updateNumber every 25 ms until it reports that the target is reached. It then
 * notifies the listener and, 2 s later, empties the text and makes the view invisible. init must
 * be called before startNumberAnimation, which does nothing while the maximum is zero or less.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;

public class NumberAnimTextView extends TextView {
	
	/**
	 * Delay in ms between two count steps.
	 */
	final static int mUpdateFrequence = 25;
	/**
	 * 35 steps of 25 ms, 875 ms in all.
	 */
	final static int mMaxTime = 35 * mUpdateFrequence;
	
	private static final int MSG_START_NUMBER_ANIMATION = 0;
	private static final int MSG_UPDATE_NUMBER = 1;
	private static final int MSG_HIDE_NUMBER = 2;
	private static final int HIDE_NUM_DELAY_TIME = 2000;
	
	private AnimHandler mHandler = null;
	NumberAnimListener mListener = null;
	
	private String mFormatString = null; 
	private int mMaxNumber = 0;
	int mCurNumber = 0; 
	int mAddValOneTime = 1;
	
	public NumberAnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}
  	
	public NumberAnimTextView(Context context) {
		super(context);
		_init();
	}
	private void _init() {
		mHandler = new AnimHandler(this);
	}
	
	public void init(int maxNumber) {
		this.mMaxNumber = maxNumber;
		this.mFormatString = KBackupApplication.mContext.getResources().getString(R.string.cloud_item_add_num);
		// 每35个25ms增长一个数字
		mAddValOneTime = (int)((float)maxNumber / 35.0f);
		if (mAddValOneTime <= 0) {
			mAddValOneTime = 1;
		}
	}
	
	public void setAnimListener(NumberAnimListener listener) {
		mListener = listener;
	}
	
	public void startNumberAnimation(int delayMillis) {
		if (mMaxNumber > 0)
			mHandler.sendEmptyMessageDelayed(MSG_START_NUMBER_ANIMATION, delayMillis);
	}
	
	final boolean updateNumber() {

		// With maximum 100 and step 2: 1, 3, … 95 by steps, then 97 as the jump to three below,
		// then 98, 99, 100 one at a time.
		if ((mCurNumber + 5) < mMaxNumber) {
			mCurNumber += mAddValOneTime;
		} else if (mMaxNumber - mCurNumber <= 3) {
			mCurNumber += 1;
		} else {
			mCurNumber = mMaxNumber - 3;
		}

		// A large last step, such as 681 + 20 = 701 for a maximum of 700, is cut back to the
		// maximum.
		if (mCurNumber >= mMaxNumber) {
			mCurNumber = mMaxNumber;
		}
		
		updateText();
		// True while more steps remain, which keeps the handler scheduling updates.
		return (mCurNumber < mMaxNumber);
	}
	
	private void updateText() {
		// The string resource takes the current count as its one integer argument; without it the
		// text is "+" and the count.
		this.setText(mFormatString != null ? String.format(mFormatString, mCurNumber) : "+" + mCurNumber);
	}
	
	public interface NumberAnimListener {
		void onAnimEnd();
	}
	
	/**
	 * 处理增加的文字动画
	 */
	static class AnimHandler extends Handler {
	    public boolean mIsRunning = false;
	    final NumberAnimTextView mTextView;
	    
		AnimHandler(NumberAnimTextView textView) {
			mTextView = textView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_NUMBER_ANIMATION:
					// A start while a count is already running is ignored; otherwise the count
					// restarts at 1.
					if (!mIsRunning){
						mTextView.mCurNumber = 1;

						mIsRunning = false;
						sendEmptyMessage(MSG_UPDATE_NUMBER);
					}
		        break;
				case MSG_UPDATE_NUMBER:
					// Reschedules itself every 25 ms until updateNumber returns false, then calls
					// the listener once.
					mIsRunning = mTextView.updateNumber();
					if (mIsRunning) {
						sendEmptyMessageDelayed(MSG_UPDATE_NUMBER, mUpdateFrequence);
					} else {
						if (mTextView.mListener != null) {
							mTextView.mListener.onAnimEnd();
						}
					}
					
					// 在结束动画时，间隔HIDE_NUM_DELAY_TIME毫秒再隐藏View
					if (!mIsRunning) {
						sendEmptyMessageDelayed(MSG_HIDE_NUMBER, HIDE_NUM_DELAY_TIME);
					}
					break; 
				case MSG_HIDE_NUMBER:
					mTextView.setText("");
					mTextView.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	}
}
