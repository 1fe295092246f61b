/*
 * Shared click handler for the left, right and close views of dialog 1044. Each view maps to a
 * different activity callback under the fixed id 1044.
 */
package com.drarivik.kbackup.tasklist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drarivik.kbackup.R;

final class MissionWelcomeClickListener implements View.OnClickListener {
	final BackupPromptDialogFragment this$0;
	private final FragmentActivity val$activity;

	MissionWelcomeClickListener(final BackupPromptDialogFragment this$0,
			final FragmentActivity fragmentActivity) {
		this.this$0 = this$0;
		this.val$activity = fragmentActivity;
	}

	/**
	 * Left reports a cancel and right reports a confirm. Close calls onDialogResult with the close
	 * view's resource id as the result value. Unmatched ids do nothing, and nothing here dismisses
	 * the dialog.
	 */
	@Override
	public void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.btn_mission_dialog_left) {
			((FragmentCallback) val$activity).onDialogCancel(
					1044, null);
		} else if (id == R.id.btn_mission_dialog_right) {
			((FragmentCallback) val$activity).onDialogConfirm(
					1044, null);
		} else if (id == R.id.btn_mission_dialog_close) {
			((FragmentCallback) val$activity).onDialogResult(
					1044,
					R.id.btn_mission_dialog_close, null);
		}
	}

}
