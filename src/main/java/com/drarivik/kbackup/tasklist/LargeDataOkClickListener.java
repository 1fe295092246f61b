/*
 * Positive button of dialog 1040. It reports a confirm with the fragment's arguments bundle, so
 * the activity sees backupSize and the backup-or-restore flag.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

final class LargeDataOkClickListener implements DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;
	private final Bundle val$bundle;

	LargeDataOkClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id,
			final Bundle val$bundle) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
		this.val$bundle = val$bundle;
	}

	/**
	 * The cast needs a FragmentCallback activity.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				val$bundle);
	}
}
