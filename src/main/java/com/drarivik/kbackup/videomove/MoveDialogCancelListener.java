/*
 * Cancel handler for the same dialog; like the confirm path, it brings back the page's bottom
 * button bar.
 */
package com.drarivik.kbackup.videomove;

import android.content.DialogInterface;
import android.view.View;

/**
 * 移动提示框取消监听器
 */
final class MoveDialogCancelListener implements DialogInterface.OnCancelListener {
  
  final VideoMoveResultPage outer;
  
  MoveDialogCancelListener(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void onCancel(DialogInterface dialog) {
      outer.bottomBar.setVisibility(View.VISIBLE);
  }
}
