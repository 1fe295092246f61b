/*
 * Only button of dialog 1027: it reports a confirm for the stored id with no bundle.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class ServiceExceptionOkClickListener implements DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	ServiceExceptionOkClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * The activity must implement FragmentCallback.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				null);
	}
}
