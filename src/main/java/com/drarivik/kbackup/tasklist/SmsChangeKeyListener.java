/*
 * Back-key handler of dialog 1012. A back key-down reports a confirm, the same as the dialog's
 * single button, and is consumed.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class SmsChangeKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	SmsChangeKeyListener(BackupPromptDialogFragment this$0,
			final FragmentActivity activity, final int id) {
		this.this$0 = this$0;
		val$activity = activity;
		val$id = id;
	}

	/**
	 * Other keys and the back release return false and pass through to the dialog.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((FragmentCallback) val$activity).onDialogConfirm(val$id, null);
			return true;
		}
		return false;
	}
}
