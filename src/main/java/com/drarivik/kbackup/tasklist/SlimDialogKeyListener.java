/*
 * Back-key handler for the non-cancelable slimming dialogs 1046 to 1048. It reports a cancel that
 * is marked as coming from the back key.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

final class SlimDialogKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;
	private final Bundle val$bundle;
	private final FragmentActivity val$activity;
	private final int val$id;

	SlimDialogKeyListener(final BackupPromptDialogFragment this$0,
			final Bundle val$bundle, final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$bundle = val$bundle;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * Any back event, down or up, takes this path. The flag is written into the arguments bundle
	 * itself, so it stays set for later callbacks that share that bundle. Returning true consumes
	 * the event.
	 */
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			val$bundle
					.putBoolean(
							"fragment_dialog_mgr_is_from_back_key",
							true);
			((FragmentCallback) val$activity).onDialogCancel(val$id, val$bundle);
			return true;
		}
		return false;
	}
}
