/*
 * Moves the current-state block vertically to each integer value of the animator it listens to;
 * ShadowDelayRunnable drives it from 0 to minus the page's header offset, so the animator must be
 * built with ofInt.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * 当前状态信息偏移动画更新器
 */
final class CurrentStateOffsetUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  
  CurrentStateOffsetUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      int offset = (Integer) anim.getAnimatedValue();
      ViewHelper.setTranslationY(outer.currentStateLayout, offset);
  }
}
