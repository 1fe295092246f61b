/*
 * Negative button of dialog 1039: it reports a cancel for the stored id with a null bundle.
 * Releasing the back key on that dialog gives the same cancel.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class NetworkChangeCancelClickListener implements
		DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;

	NetworkChangeCancelClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * The activity must implement FragmentCallback.
	 */
	public void onClick(final DialogInterface dialog, final int which) {
		((FragmentCallback) val$activity).onDialogCancel(val$id,
				null);
	}
}
