/*
 * After the text fade, gives the state and savable-size texts a 4-pixel drop shadow, which each
 * enter animation clears, then posts ShadowDelayRunnable on the current-state layout 300 ms later.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.Animator;

/**
 * 阴影动画监听器
 */
final class ShadowAnimEndListener extends EmptyAnimatorListener {
  
  final EnterAnimRunnable outer;
  
  ShadowAnimEndListener(EnterAnimRunnable pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationEnd(Animator animation) {
      outer.outer.stateText.setShadowLayer(4.0f, 0.0f, 4.0f, VideoMoveResultPage.shadowColor);
      outer.outer.savableSizeText.setShadowLayer(4.0f, 0.0f, 4.0f, VideoMoveResultPage.shadowColor);
      outer.outer.currentStateLayout.postDelayed(new ShadowDelayRunnable(this), 300);
  }
}
