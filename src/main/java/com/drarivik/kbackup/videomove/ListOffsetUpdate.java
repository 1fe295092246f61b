package com.drarivik.kbackup.videomove;

import com.nineoldandroids.a.x;
import com.nineoldandroids.a.z;
import com.nineoldandroids.b.a_2;

/**
 * 列表偏移更新器
 */
final class ListOffsetUpdate implements z {
  
  final VideoMoveResultPage outer;
  
  ListOffsetUpdate(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void a(x anim) {
      int daltaY = (Integer) anim.g();
      a_2.g(outer.resultList, daltaY);
      // The background always stays one header height below the list's offset.
      a_2.g(outer.listBackground, outer.headerView.getHeight() + daltaY);
  }
}
