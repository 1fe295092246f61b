/*
 * Sole button handler of dialog 1038, reporting a confirm for the stored id with a null bundle; a
 * back key-down on that dialog reports the same confirm.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class AsyncAlarmPositiveTwoClickListener implements
		DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	AsyncAlarmPositiveTwoClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * Relies on the activity implementing FragmentCallback for the cast.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				null);
	}

}
