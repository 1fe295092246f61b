/*
 * Back-key handler of dialog 1052 that turns a back key-down into a cancel callback.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class StorageNotEnoughKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;

	StorageNotEnoughKeyListener(final BackupPromptDialogFragment this$0, final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * Returning true consumes the down event, so the dialog's default back handling does not
	 * receive it. The release and any other key return false.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((FragmentCallback) val$activity).onDialogCancel(val$id, null);
			return true;
		}
		return false;
	}

	private final FragmentActivity val$activity;
	private final int val$id;
}
