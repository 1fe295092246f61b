/*
 * Back-key handler of dialog 1013 that reports a confirm to the activity and then dismisses the
 * owning fragment itself.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class BackgroundNoticeKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;

	BackgroundNoticeKeyListener(final BackupPromptDialogFragment this$0, final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * On a back key-down the confirm comes first, then dismissAllowingStateLoss, inside a catch
	 * that drops any exception so a failed dismiss cannot escape the handler. Both branches return
	 * false, so the key event still reaches the dialog's own handling.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((FragmentCallback) val$activity).onDialogConfirm(val$id, null);
			try{
				this$0.dismissAllowingStateLoss();
			} catch (Exception e) {
				
			};
			return false;
		}
		return false;
	}

	private final FragmentActivity val$activity;
	private final int val$id;
}
