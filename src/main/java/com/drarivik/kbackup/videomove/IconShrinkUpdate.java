package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * 图标的缩小动画更新器
 */
final class IconShrinkUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  
  IconShrinkUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      // getAnimatedValue() must return a Float or the cast throws ClassCastException. The value is
      // applied twice to stateIcon.
      float scale = (Float) anim.getAnimatedValue();
      ViewHelper.setScaleX(outer.stateIcon, scale);
      ViewHelper.setScaleY(outer.stateIcon, scale);
  }
}
