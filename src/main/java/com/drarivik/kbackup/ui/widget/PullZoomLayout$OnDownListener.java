/*
 * Ends the downward slide started by showAnimationToTop(false). It clears the animation and sets
 * the layout and main view back to the normal height. It then clears the running and top flags,
 * calls afterAnimation, and passes false to the delegate's onTopEnd.
 */
package com.drarivik.kbackup.ui.widget;

import android.view.animation.Animation;

class PullZoomLayout$OnDownListener implements Animation.AnimationListener {
    final PullZoomLayout layout;
    
    PullZoomLayout$OnDownListener(PullZoomLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {      
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.clearAnimation();
        // 将两个组件的大小进行复位
        layout.onLayoutUpdate(layout.mNormalHeight);
        
        layout.mAnimRunning = false;
        layout.mTopState = false;
        layout.afterAnimation();
        if (layout.mDelegate != null)
            layout.mDelegate.onTopEnd(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {    
    }
}
