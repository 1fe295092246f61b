/*
 * Confirm handler for the dialog built in showMoveDialog: it makes the page's bottom button bar
 * visible and then dismisses the dialog instance it was created with.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;

import com.drarivik.kbackup.videomove.dialog.ConfirmCallback;
import com.drarivik.kbackup.videomove.dialog.WarningDialog;

/**
 * 搬迁提示框确认回调
 */
final class MoveDialogCallback implements ConfirmCallback {
  
  final VideoMoveResultPage outer;
  final WarningDialog dialog;
  
  MoveDialogCallback(VideoMoveResultPage pageInstacnce, WarningDialog dialogInstance) {
      outer = pageInstacnce;
      dialog = dialogInstance;
  }
  
  public final void onConfirm() {
      outer.bottomBar.setVisibility(View.VISIBLE);
      dialog.dismiss();
  }
}
