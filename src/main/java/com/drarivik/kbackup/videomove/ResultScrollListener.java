/*
 * Ties the header area to list scrolling. Any non-idle scroll state turns off the adapter's item
 * animation. While the page is expanded and headerReady is set, the background, the current-state
 * block and the arrow follow the header row's top as it scrolls away.
 */
package com.drarivik.kbackup.videomove;

import android.widget.AbsListView;

import com.nineoldandroids.view.ViewHelper;

/**
 * 结果页滑动监听器
 */
final class ResultScrollListener implements AbsListView.OnScrollListener {
    
    final VideoMoveResultPage outer;
    
    ResultScrollListener(VideoMoveResultPage pageInstacnce) {
        outer = pageInstacnce;
    }
    
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 滚动时，禁用动画
        if (scrollState != SCROLL_STATE_IDLE) {
            outer.resultAdapter.disableAnimation();
        }
    }
    
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 收起状态下不处理头部的滚动效果
        if (!outer.collapsed) {
            if (outer.resultList.getChildCount() > 0 && outer.headerReady) {
                // Example: contentHeight 1100 and a 100-pixel title give 330 - 100 = 230.
                final int betaDimen = outer.contentHeight * 3 / 10 - outer.activity.getTitleRoot().getHeight();
                final int y = outer.resultList.getChildAt(0).getTop();
                
                if (firstVisibleItem < outer.resultList.getHeaderViewsCount()) { // 小于头部项数目
                    // Header row still visible: with y = -100 the background sits at 130, clamped
                    // to 0 once the header passes it, and alpha is 130 / 230, about 0.57, floored
                    // at 0.05 so the block stays faintly visible.
                    final int listBgY = y + betaDimen >= 0 ? y + betaDimen : 0;
                    
                    ViewHelper.setTranslationY(outer.listBackground, listBgY);
                    
                    // The block keeps its raised pose, minus getHeaderOffset(), and moves a
                    // further headerOffset x y / 330, e.g. 100 x -100 / 330 = -30 after integer
                    // division.
                    final int startY = outer.headerOffset * y / (outer.contentHeight * 3 / 10);
                    ViewHelper.setTranslationY(outer.currentStateLayout, startY + (-1) * outer.getHeaderOffset());
                    
                    float alpha = Math.abs(listBgY) / (float) betaDimen;
                    
                    if (alpha < 0.05f) {
                        alpha = 0.05f;
                    }
                    
                    ViewHelper.setAlpha(outer.currentStateLayout, alpha);
                    ViewHelper.setAlpha(outer.arrow, alpha);
                } else {
                    // Once only card rows show, the background rests at 0 and the block is fully
                    // transparent.
                    ViewHelper.setTranslationY(outer.listBackground, 0.0F);
                    ViewHelper.setAlpha(outer.currentStateLayout, 0.0F);
                }
            }
        }
    }
}
