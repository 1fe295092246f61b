package com.drarivik.kbackup.tasklist;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * OK button of 1031. Reports confirm, then dismisses, because a plain view click does not close
 * the dialog by itself.
 */
final class FullImageOkClickListener implements View.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;
	private final int val$id;
	private final Dialog val$dialog;

	FullImageOkClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity val$activity, final int val$id, final Dialog val$dialog) {
		this.this$0 = this$0;
		this.val$activity = val$activity;
		this.val$id = val$id;
		this.val$dialog = val$dialog;
	}

	@Override
	public void onClick(final View v) {
		((FragmentCallback) val$activity).onDialogConfirm(val$id,
				null);
		val$dialog.dismiss();
	}
}
