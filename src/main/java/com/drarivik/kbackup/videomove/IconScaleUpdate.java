package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * Icon缩放动画更新
 */
final class IconScaleUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  
  IconScaleUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      // getAnimatedValue() must return a Float here or the cast throws ClassCastException. The
      // value is applied twice to stateIcon.
      float scale = (Float) anim.getAnimatedValue();
      ViewHelper.setScaleX(outer.stateIcon, scale);
      ViewHelper.setScaleY(outer.stateIcon, scale);
  }
}
