/*
 * Cancel view handler for slimming dialogs 1046 to 1048. It reports a cancel carrying the
 * fragment's arguments bundle.
 */
package com.drarivik.kbackup.tasklist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

final class SlimDialogCancelClickListener implements View.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;
	private final Bundle val$bundle;

	SlimDialogCancelClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id,
			final Bundle val$bundle) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
		this.val$bundle = val$bundle;
	}

	/**
	 * The dialog is not dismissed here. An earlier back press may have left
	 * fragment_dialog_mgr_is_from_back_key set in this same bundle.
	 */
	@Override
	public void onClick(final View v) {
		((FragmentCallback) val$activity).onDialogCancel(val$id, val$bundle);
	}
}
