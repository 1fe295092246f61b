/*
 * Ends the upward slide started by showAnimationToTop(true). It clears the animation, sets the
 * extended view to its minimum height and marks the top state. It then calls afterAnimation and
 * passes true to the delegate's onTopEnd.
 */
package com.drarivik.kbackup.ui.widget;

import android.view.animation.Animation;

class PullZoomLayout$OnUpListener implements Animation.AnimationListener {
    final PullZoomLayout layout;    
    
    PullZoomLayout$OnUpListener(PullZoomLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.clearAnimation();
        layout.onExtendedLayoutUpdate(layout.mExtendedViewMinHeight);
        
        layout.mAnimRunning = false;
        layout.mTopState = true;
        layout.afterAnimation();
        
        if (layout.mDelegate != null)
            layout.mDelegate.onTopEnd(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
