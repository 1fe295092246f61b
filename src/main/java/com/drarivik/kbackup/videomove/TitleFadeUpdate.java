package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * 状态信息渐显动画更新
 */
final class TitleFadeUpdate implements z {
  
  final VideoMoveResultPage outer;
  final int offset;
  
  TitleFadeUpdate(VideoMoveResultPage pageInstacnce, int translate) {
      outer = pageInstacnce;
      offset = translate;
  }

  public final void a(x anim) {
      float alpha = (Float) anim.g();
      a_2.a(outer.stateText, alpha);
      // The second value falls from offset to 0 as alpha rises. For example, offset 20 and alpha
      // 0.25 give 15.
      a_2.g(outer.stateText, (1.0F - alpha) * offset);
  }
}
