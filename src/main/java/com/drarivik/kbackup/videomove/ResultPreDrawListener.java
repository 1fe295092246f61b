/*
 * Measures the result list just before it is drawn, derives the page's layout heights, starts the
 * enter animation, and unregisters itself once the list has a height.
 */
package com.drarivik.kbackup.videomove;

import android.view.ViewTreeObserver;

/**
 * 结果列表PreDraw监听器
 */
final class ResultPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    
    final VideoMoveResultPage outer;
    final ViewTreeObserver observer;
    
    ResultPreDrawListener(VideoMoveResultPage pageInstacnce, ViewTreeObserver viewTreeObserver) {
        outer = pageInstacnce;
        observer = viewTreeObserver;
    }
    
    public final boolean onPreDraw() {
        // 获取列表的高度
        if (outer.listHeight == 0 || outer.headerView.getHeight() == 0) {
            outer.listHeight = outer.resultList.getHeight();
            outer.contentHeight = outer.activity.getTitleRoot().getHeight() + outer.listHeight;
            // For example a 1000-pixel list under a 100-pixel title gives contentHeight 1100 and
            // headerMinHeight 1000 - 770 = 230.
            outer.headerMinHeight = outer.listHeight - outer.contentHeight * 7 / 10;
            outer.doInAnim2(); // 高度测量完毕后启动开场动画
        }
        
        if (outer.listHeight > 0) {
            // The observer saved at registration may have been replaced and a dead one can no
            // longer be used, so the list's current observer is asked instead.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                final ViewTreeObserver treeObserver = outer.resultList.getViewTreeObserver();
                if (null != treeObserver) {
                    treeObserver.removeOnPreDrawListener(this);
                }
            }
        }
        
        // Returning true lets this frame draw.
        return true;
    }
}
