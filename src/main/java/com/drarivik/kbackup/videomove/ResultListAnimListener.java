/*
 * Listens to the list slide-up that ends each enter animation. Its start turns on the adapter's
 * item animation, which ResultScrollListener turns off once scrolling begins; its end marks the
 * header ready and shows the share, menu and bottom controls.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * 结果列表动画监听器
 */
final class ResultListAnimListener extends EmptyAnimatorListener {
  
  final VideoMoveResultPage outer;
  
  ResultListAnimListener(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationStart(Animator animation) {
      outer.resultAdapter.enableAnimation(); // 启用子项动画
  }

  public final void onAnimationEnd(Animator animation) {
      // 头部初始化完成
      outer.headerReady = true;
      // 显示分享按钮
      outer.shareButton.setVisibility(View.VISIBLE);
      outer.activity.getMenuButton().setVisibility(View.VISIBLE);
      
      if (outer.activity.isBackFlag()) {
          // With the back flag set, the bottom bar stays hidden and message 1 is sent to a new
          // UpdateHandler half a second later.
          new UpdateHandler(outer).sendEmptyMessageDelayed(1, 500); // 延时处理
          outer.bottomBar.setVisibility(View.GONE);
      } else {
          outer.bottomBar.setVisibility(View.VISIBLE);
      }
  }
}
