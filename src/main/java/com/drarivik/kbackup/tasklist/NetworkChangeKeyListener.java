/*
 * Back-key handler of dialog 1039 that reports a cancel to the activity when the back key is
 * released.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class NetworkChangeKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	NetworkChangeKeyListener(final BackupPromptDialogFragment this$0, final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * Only ACTION_UP triggers the cancel, so one press yields one cancel. The preceding down event
	 * returns false and passes through to the dialog.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			((FragmentCallback) val$activity).onDialogCancel(val$id, null);
			return true;
		}
		return false;
	}
}
