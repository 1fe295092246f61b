/*
 * Back-key handler of dialog 1049 that reports a neutral result, dismisses the dialog and consumes
 * the back key.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class VipUpgradeKeyListener implements DialogInterface.OnKeyListener {
    final BackupPromptDialogFragment this$0;
    private final FragmentActivity val$activity;
    private final int val$id;

    VipUpgradeKeyListener(final BackupPromptDialogFragment this$0,
            final FragmentActivity val$activity, final int val$id) {
        this.this$0 = this$0;
        this.val$activity = val$activity;
        this.val$id = val$id;
    }

    /**
     * The action is not checked, so a down and its up each trigger the neutral callback and the
     * dismiss if both arrive here. Non-back keys return false.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((FragmentCallback) val$activity).onDialogNeutral(val$id, null);
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
