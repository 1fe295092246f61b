/*
 * A GridView that reports each finished touch to one listener shared by every instance, since the
 * listener and the shield flag are static. Setting the shield flag suppresses exactly one
 * following report.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewGlanceSpaceAreaClick extends GridView {
	static boolean mShieldOneSpaceAreaClick = false;
	static OnSpaceAreaClickListener mSpaceAreaClickListener = null;
	
	public GridViewGlanceSpaceAreaClick(Context context) {
		super(context);
	}

	public GridViewGlanceSpaceAreaClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public GridViewGlanceSpaceAreaClick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP : {
				if (mSpaceAreaClickListener != null) {
					// A set shield flag is consumed by this tap. After
					// setShieldOneSpaceAreaClick(true), the next ACTION_UP only clears the flag
					// and the one after that notifies. With no listener set, the flag is not
					// consumed. The event still reaches GridView's own handling in every case.
					if (getShieldOneSpaceAreaClick() == true) {
						mShieldOneSpaceAreaClick = false;
					} else {
						mSpaceAreaClickListener.onSpaceAreaClick();
					}
				}
				
				break;
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	public static void setOnSpaceAreaClickListener(OnSpaceAreaClickListener inOnSpaceAreaClickListener) {
		mSpaceAreaClickListener = inOnSpaceAreaClickListener;
	}
	
	public static void setShieldOneSpaceAreaClick(boolean inShield) {
		mShieldOneSpaceAreaClick = inShield;
	}
	
	static boolean getShieldOneSpaceAreaClick() {
		return mShieldOneSpaceAreaClick;
	}

	public interface OnSpaceAreaClickListener {
		/**
		 * 点击了GridViewGlanceSpaceAreaClick中的不存在图片数据的区域
		 */
		public void onSpaceAreaClick();
	}
}
