/*
 * Runs the last step of the expanded enter animation: three 300 ms animations started together
 * shrink the icon, raise the current-state block by getHeaderOffset() and slide the result list
 * up. Their listeners carry on: HeaderOffsetEndListener stores the scroll offset and
 * ResultListAnimListener marks the header ready.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 收缩延迟数据更新器
 */
final class ShadowDelayRunnable implements Runnable {
  
  final ShadowAnimEndListener outer;
  
  ShadowDelayRunnable(ShadowAnimEndListener pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void run() {
      final VideoMoveResultPage page = outer.outer.outer;
      
      // Icon缩放动画
      ValueAnimator iconAnim = ValueAnimator.ofFloat(1.0f, 0.53f).setDuration(300);        
      // The pivot at the icon's bottom centre keeps its lower edge fixed as it scales down to
      // 0.53.
      ViewHelper.setPivotX(page.stateIcon, page.stateIcon.getWidth() / 2);
      ViewHelper.setPivotY(page.stateIcon, page.stateIcon.getHeight());
      iconAnim.addUpdateListener(new IconShrinkUpdate(page));
      iconAnim.start();
      // 当前状态内容偏移动画
      ValueAnimator currentAnim = ValueAnimator.ofInt(new int[]{0, 0 - page.getHeaderOffset()}).setDuration(300);
      currentAnim.addUpdateListener(new CurrentStateOffsetUpdate(page));
      currentAnim.addListener(new HeaderOffsetEndListener(page));
      currentAnim.start();
      // 结果列表偏移动画
      if (page.resultList.getLastVisiblePosition() < page.resultAdapter.getCount() + 1) {
          page.arrow.setVisibility(View.VISIBLE);
      }

      ValueAnimator listAnim = ValueAnimator.ofInt(new int[]{page.listHeight - page.headerView.getHeight(), 0}).setDuration(300);
      listAnim.addUpdateListener(new ListOffsetUpdate(page));
      listAnim.addListener(new ResultListAnimListener(page));
      listAnim.start();
  }
}
