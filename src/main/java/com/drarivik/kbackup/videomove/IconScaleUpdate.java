package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * Icon缩放动画更新
 */
final class IconScaleUpdate implements z {
  
  final VideoMoveResultPage outer;
  
  IconScaleUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void a(x anim) {
      // g() must return a Float here or the cast throws ClassCastException. The value is applied
      // twice to stateIcon.
      float scale = (Float) anim.g();
      a_2.d(outer.stateIcon, scale);
      a_2.e(outer.stateIcon, scale);
  }
}
