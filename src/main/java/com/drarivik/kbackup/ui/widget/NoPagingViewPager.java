/*
 * Both touch entry points check one flag. When paging is off, the pager neither takes touches away
 * from its children nor handles them itself.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so the page changes only from code.
 */
public class NoPagingViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoPagingViewPager(Context context) {
        super(context);
    }

    public NoPagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enablePaging(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips the ViewPager call entirely when paging is off, so no drag starts and
        // touches stay with the children.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
