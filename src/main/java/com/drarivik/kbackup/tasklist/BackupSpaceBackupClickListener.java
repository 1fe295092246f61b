/*
 * Negative button of dialog 1029. It reports a cancel with a bundle holding only maxSizeItemId,
 * then records statistics action 3.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarivik.kbackup.BmKInfoc.SpaceInsufficientStats;

final class BackupSpaceBackupClickListener implements DialogInterface.OnClickListener {

	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;
	private final Bundle val$extraBundle;
	
	public BackupSpaceBackupClickListener(BackupPromptDialogFragment backupPromptDialogFragment,
			FragmentActivity activity, int id, Bundle extraBundle) {
		this.this$0 = backupPromptDialogFragment;
		this.val$activity = activity;
		this.val$id = id;
		this.val$extraBundle = extraBundle;
	}
	
	/**
	 * The callback runs before the stats report. Building the dialog has already reported action 1
	 * in onCreateDialog, and the positive button reports 2 where this one reports 3.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((FragmentCallback) val$activity).onDialogCancel(val$id,
				val$extraBundle);
		SpaceInsufficientStats.reportAction((byte) 3);
	}
}
