/*
 * Slides the result list to the animator's integer offset and keeps its background one header
 * height lower, e.g. offset 500 with a 230-pixel header puts the background at 730; offset 0
 * leaves the list at rest.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

/**
 * 列表偏移更新器
 */
final class ListOffsetUpdate implements AnimatorUpdateListener {
  
  final VideoMoveResultPage outer;
  
  ListOffsetUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onAnimationUpdate(ValueAnimator anim) {
      int daltaY = (Integer) anim.getAnimatedValue();
      ViewHelper.setTranslationY(outer.resultList, daltaY);
      ViewHelper.setTranslationY(outer.listBackground, outer.headerView.getHeight() + daltaY);
  }
}
