package com.drarivik.kbackup.videomove;

import android.view.View;

import com.nineoldandroids.a.x;
import com.nineoldandroids.b.a_2;

/**
 * 收缩延迟数据更新器
 */
final class ShadowDelayRunnable implements Runnable {
  
  final ShadowAnimEndListener outer;
  
  ShadowDelayRunnable(ShadowAnimEndListener pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void run() {
      // Reaches the page through ShadowAnimEndListener and then EnterAnimRunnable.
      final VideoMoveResultPage page = outer.outer.outer;
      
      // Icon缩放动画
      x iconAnim = x.b(1.0f, 0.53f).c(300);        
      // Passes the icon's horizontal centre and its full height.
      a_2.b(page.stateIcon, page.stateIcon.getWidth() / 2);
      a_2.c(page.stateIcon, page.stateIcon.getHeight());
      iconAnim.a(new IconShrinkUpdate(page));
      iconAnim.a();
      // 当前状态内容偏移动画
      x currentAnim = x.b(new int[]{0, 0 - page.getHeaderOffset()}).c(300);
      currentAnim.a(new CurrentStateOffsetUpdate(page));
      currentAnim.a(new HeaderOffsetEndListener(page));
      currentAnim.a();
      // 结果列表偏移动画
      if (page.resultList.getLastVisiblePosition() < page.resultAdapter.getCount() + 1) {
          page.arrow.setVisibility(View.VISIBLE);
      }

      // Starts from the same value EnterAnimRunnable gave the list, so there is no jump.
      x listAnim = x.b(new int[]{page.listHeight - page.headerView.getHeight(), 0}).c(300);
      listAnim.a(new ListOffsetUpdate(page));
      listAnim.a(new ResultListAnimListener(page));
      listAnim.a();
  }
}
