/*
 * Fades in the savable-size block while lifting it into place: at alpha a it sits (1 - a) x offset
 * pixels low, so offset 30 at a = 0.5 gives 15, and it rests at 0 at full opacity. The animator
 * must yield Float values.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * 可节省空间数渐显动画更新
 */
final class SavableSizeFadeUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  final int offset;
  
  SavableSizeFadeUpdate(VideoMoveResultPage pageInstacnce, int translate) {
      outer = pageInstacnce;
      offset = translate;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      float alpha = (Float) anim.getAnimatedValue();
      ViewHelper.setAlpha(outer.savableSizeLayout, alpha);
      ViewHelper.setTranslationY(outer.savableSizeLayout, (1.0F - alpha) * offset);
  }
}
