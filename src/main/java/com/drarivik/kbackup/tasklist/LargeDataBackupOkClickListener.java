/*
 * Confirm button of dialog 1014: it reports a confirm for the stored id with no bundle. That
 * dialog's cancel button makes no callback.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class LargeDataBackupOkClickListener implements
		DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	LargeDataBackupOkClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * The activity must be a FragmentCallback.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				null);
	}
}
