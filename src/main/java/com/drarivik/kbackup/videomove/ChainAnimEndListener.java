/*
 * Continues the large-screen enter animation after the icon scale-up ends. It fades and lifts the
 * state text and the savable-size block together, then hands off to the next listener when the
 * savable-size fade finishes. The page is reached through the EnterAnimRunnable that created this
 * listener.
 */
package com.drarivik.kbackup.videomove;

import com.drarivik.kbackup.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 连环动画收尾监听器
 */
final class ChainAnimEndListener extends EmptyAnimatorListener {
  
  final EnterAnimRunnable outer;
  final EmptyAnimatorListener next;
  
  ChainAnimEndListener(EnterAnimRunnable pageInstacnce, EmptyAnimatorListener nextListener) {
      outer = pageInstacnce;
      next = nextListener;
  }

  public final void onAnimationEnd(Animator animation) {
      VideoMoveResultPage page = outer.outer;
      // Both updaters start their view this many pixels low and slide it back to 0 as alpha goes
      // from 0 to 1.
      int translateDimen = page.getDimen(R.dimen.photostrim_tag_video_page_size_view_padding_bottom);
      // 状态文本渐显动画
      ValueAnimator stateTextFadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
      stateTextFadeAnim.addUpdateListener(new TitleFadeUpdate(page, translateDimen));
      // 可节省空间数动画
      ValueAnimator savableSizeFadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
      savableSizeFadeAnim.addUpdateListener(new SavableSizeFadeUpdate(page, translateDimen));
      savableSizeFadeAnim.addListener(next);
      // 动画集合
      AnimatorSet animSet = new AnimatorSet();

      // Two separate play calls with no ordering make both 300 ms fades start together, so the one
      // carrying the next listener ends with the set.
      animSet.play(stateTextFadeAnim);
      animSet.play(savableSizeFadeAnim);
      animSet.start();
  }
}
