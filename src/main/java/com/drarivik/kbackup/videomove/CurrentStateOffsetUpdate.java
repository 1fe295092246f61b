package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * 当前状态信息偏移动画更新器
 */
final class CurrentStateOffsetUpdate implements z {
  
  final VideoMoveResultPage outer;
  
  CurrentStateOffsetUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void a(x anim) {
      // Requires an Integer value, which ShadowDelayRunnable provides by building from int[].
      int offset = (Integer) anim.g();
      a_2.g(outer.currentStateLayout, offset);
  }
}
