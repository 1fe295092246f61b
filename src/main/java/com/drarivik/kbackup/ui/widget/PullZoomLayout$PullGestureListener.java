/*
 * Turns a vertical scroll into at most one slide per touch sequence. Once a scroll step reaches
 * the touch slop, moving up slides to the top when not already there, and moving down slides back
 * when at the top.
 */
package com.drarivik.kbackup.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PullZoomLayout$PullGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PullZoomLayout layout;
	
    public PullZoomLayout$PullGestureListener(PullZoomLayout layout) {
        this.layout = layout;
	}
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean consume = false;
        // The slop is compared with a single scroll step, not with the total drag.
        if (!layout.mTapped && Math.abs(distanceY) >= layout.mTouchSlop) {
            boolean pullZoom = layout.canPullZoom();
            boolean pushZoom = layout.canPushZoom();
            // 上一步限定了手势限定的距离
            boolean vertType = distanceY > 0.0f;// 是否向上
            if ((!vertType && pullZoom) || (vertType && pushZoom)) {
                consume = true;
                layout.mTapped = true;
                layout.showAnimationToTop(vertType);
            }
        }
        return consume;
    }
}
