package com.drarivik.kbackup.videomove;

import com.drarivik.kbackup.R;
import com.nineoldandroids.a.a;
import com.nineoldandroids.a.d;
import com.nineoldandroids.a.x;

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

  /**
   * Runs after the icon animation and repeats the text fades of EnterAnimRunnable's small-screen,
   * expanded path.
   */
  public final void onAnimationEnd(a animation) {
      VideoMoveResultPage page = outer.outer;
      int translateDimen = page.getDimen(R.dimen.photostrim_tag_video_page_size_view_padding_bottom);
      // 状态文本渐显动画
      x stateTextFadeAnim = x.b(0.0f, 1.0f).c(300);
      stateTextFadeAnim.a(new TitleFadeUpdate(page, translateDimen));
      // 可节省空间数动画
      x savableSizeFadeAnim = x.b(0.0f, 1.0f).c(300);
      savableSizeFadeAnim.a(new SavableSizeFadeUpdate(page, translateDimen));
      // The next listener goes on the size animation, so the chain continues once the size has
      // faded in.
      savableSizeFadeAnim.a(next);
      // 动画集合
      d animSet = new d();

      animSet.a(stateTextFadeAnim).a();
      animSet.a(savableSizeFadeAnim);
      animSet.a();
  }
}
