/*
 * After the current-state slide ends, stores half the room left in the top 30% of the content once
 * the state text and savable-size block are taken out, e.g. (330 - 80 - 50) / 2 = 100;
 * ResultScrollListener scales its motion by it.
 */
package com.drarivik.kbackup.videomove;

import com.nineoldandroids.animation.Animator;

/**
 * 头部偏移结束监听器
 */
final class HeaderOffsetEndListener extends EmptyAnimatorListener {
  
  final VideoMoveResultPage outer;
  
  HeaderOffsetEndListener(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }
  
  public final void onAnimationEnd(Animator animation) {
      int betaDimen = outer.contentHeight * 3 / 10; // beta的值
      outer.headerOffset = (
              betaDimen
                      - outer.stateText.getHeight() - outer.savableSizeLayout.getHeight())
              / 2;
  }
}
