/*
 * ViewPager whose page dragging can be switched off at runtime with setShieldSlideStatus. While
 * shielding is on, move events are neither handled nor intercepted, so the pager stays put. Down,
 * up and other actions still reach the ViewPager.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @Description:带属性限制能否滚动的ViewPager
 */
public class ScrollControlViewPager extends ViewPager {
    /**
     * 标识viewpager是否滚动
     */
    boolean isNeedShieldSlide = false;
    
    public ScrollControlViewPager(Context context) {
        super(context);
    }
    
   public ScrollControlViewPager(Context context, AttributeSet attrs) {
       super(context, attrs);
   }
   
   /**
    * @Description:设置是否屏蔽滚动事件
    * @param status true 表屏蔽，false 表不屏蔽默认为false
    */
   public void setShieldSlideStatus(boolean status){
       isNeedShieldSlide = status;
   }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Exceptions thrown by ViewPager's handling are swallowed, and the event is then reported
        // as unhandled.
        if(MotionEvent.ACTION_MOVE == (event.getAction()&MotionEvent.ACTION_MASK)){
            if (!isNeedShieldSlide) {
                try {
                    result = super.onTouchEvent(event);
                } catch(Exception e) {
                }
            } else {
                result = false;
            }
        }else{
            try {
                result = super.onTouchEvent(event);
            } catch(Exception e) {
            }
        }
        return result;
    }
    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction()&MotionEvent.ACTION_MASK;
        if(MotionEvent.ACTION_MOVE == action) {
            // Move events are fed to onTouchEvent before the intercept decision. With shielding
            // on, the result is always false, letting children keep the gesture.
            onTouchEvent(ev);
        }
        
        result = MotionEvent.ACTION_MOVE == action ? (isNeedShieldSlide? false:super.onInterceptTouchEvent(ev)) : super.onInterceptTouchEvent(ev);
        
        return result;
    }
}
