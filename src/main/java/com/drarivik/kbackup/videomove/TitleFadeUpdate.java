/*
 * Fades in the state text and lifts it by the same rule as the savable-size block, (1 - alpha) x
 * offset pixels low, reaching 0 at full opacity. The animator must yield Float values.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * 状态信息渐显动画更新
 */
final class TitleFadeUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  final int offset;
  
  TitleFadeUpdate(VideoMoveResultPage pageInstacnce, int translate) {
      outer = pageInstacnce;
      offset = translate;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      float alpha = (Float) anim.getAnimatedValue();
      ViewHelper.setAlpha(outer.stateText, alpha);
      ViewHelper.setTranslationY(outer.stateText, (1.0F - alpha) * offset);
  }
}
