/*
 * Click handler for the OK view of dialog 1045. It reports a cancel under the fixed id 1045 rather
 * than a stored id.
 */
package com.drarivik.kbackup.tasklist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drarivik.kbackup.R;

final class MissionFinishOkClickListener implements View.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;

	MissionFinishOkClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity fragmentActivity) {
		this.this$0 = this$0;
		this.val$activity = fragmentActivity;
	}

	/**
	 * Clicks on other view ids are ignored, and the dialog is not dismissed here.
	 */
	@Override
	public void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.btn_mission_dialog_ok) {
			((FragmentCallback) val$activity).onDialogCancel(
					1045, null);
		}
	}

}
