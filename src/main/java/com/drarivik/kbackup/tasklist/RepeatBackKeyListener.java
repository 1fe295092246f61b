/*
 * Back-key handler of dialog 1022 that reports a neutral result to the activity and never consumes
 * the event.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class RepeatBackKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	RepeatBackKeyListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * The test checks only the key code and a repeat count of 0, not the action, so a press and
	 * its release can each trigger the call, while auto-repeats during a hold are skipped.
	 * Returning false lets the dialog handle the key as usual.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			((FragmentCallback) val$activity).onDialogNeutral(val$id,
					null);
		}
		return false;
	}
}
