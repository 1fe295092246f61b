package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * 可节省空间数渐显动画更新
 */
final class SavableSizeFadeUpdate implements z {
  
  final VideoMoveResultPage outer;
  final int offset;
  
  SavableSizeFadeUpdate(VideoMoveResultPage pageInstacnce, int translate) {
      outer = pageInstacnce;
      offset = translate;
  }

  public final void a(x anim) {
      float alpha = (Float) anim.g();
      a_2.a(outer.savableSizeLayout, alpha);
      // Same rule as TitleFadeUpdate. For example, offset 20 and alpha 0.5 give 10.
      a_2.g(outer.savableSizeLayout, (1.0F - alpha) * offset);
  }
}
