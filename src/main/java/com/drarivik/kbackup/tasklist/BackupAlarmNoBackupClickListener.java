/*
 * Positive button of dialog 1034, labelled with the no-backup string. It reports a confirm with
 * the bundle that holds only the itemId.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

final class BackupAlarmNoBackupClickListener implements
		DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;
	private final Bundle val$exBundle;

	BackupAlarmNoBackupClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id,
			final Bundle val$exBundle) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
		this.val$exBundle = val$exBundle;
	}

	/**
	 * This is the same exBundle instance the negative button holds, so both outcomes carry
	 * identical itemId data.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				val$exBundle);
	}
}
