package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * 图标的缩小动画更新器
 */
final class IconShrinkUpdate implements z {
  
  final VideoMoveResultPage outer;
  
  IconShrinkUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void a(x anim) {
      // g() must return a Float or the cast throws ClassCastException. The value is applied twice
      // to stateIcon.
      float scale = (Float) anim.g();
      a_2.d(outer.stateIcon, scale);
      a_2.e(outer.stateIcon, scale);
  }
}
