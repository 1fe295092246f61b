/*
 * A ViewPager that runs the normal pager touch logic but swallows exceptions thrown from it,
 * reporting the event as not handled instead. onTouchEvent catches any Exception.
 * onInterceptTouchEvent catches only IllegalArgumentException and ArrayIndexOutOfBoundsException
 * and logs the message, so other exceptions still propagate.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

public class FixedViewPager extends ViewPager {

	public FixedViewPager(Context context) {
		super(context);
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			ret = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			ret =  super.onInterceptTouchEvent(ev);
		} catch(IllegalArgumentException ex) {
			KLog.debug(KLogFeature.alone, "FixedViewPager.onInterceptTouchEvent " + ex.getMessage());
		} catch(ArrayIndexOutOfBoundsException ex) {
			KLog.debug(KLogFeature.alone, "FixedViewPager.onInterceptTouchEvent " + ex.getMessage());
		}
		
		// A false result after a caught exception means the pager does not intercept, so the
		// gesture stays with the child.
		return ret;
	}
}
