/*
 * Blocks list dragging during the enter animation: while headerReady is false, move events are
 * consumed, and down, up and other actions still reach the list so taps keep working.
 */
package com.drarivik.kbackup.videomove;

import android.view.MotionEvent;
import android.view.View;

/**
 * 结果列表触摸监听，头部未就绪时拦截滑动
 */
final class ResultListTouchListener implements View.OnTouchListener {
    
    final VideoMoveResultPage outer;
    
    ResultListTouchListener(VideoMoveResultPage pageInstacnce) {
        outer = pageInstacnce;
    }
    
    public final boolean onTouch(View view, MotionEvent event) {
        if (!outer.headerReady) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return false;
    }
}
