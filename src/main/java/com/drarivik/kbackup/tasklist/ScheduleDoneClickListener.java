/*
 * Click handler for done dialogs 1035 and 1036, which createDoneDialog builds. The close view maps
 * to a cancel and the bottom button to a confirm.
 */
package com.drarivik.kbackup.tasklist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drarivik.kbackup.R;

final class ScheduleDoneClickListener implements View.OnClickListener {
	private final FragmentActivity val$activity;
	private final int val$id;

	ScheduleDoneClickListener(final FragmentActivity val$activity,
			final int val$id) {
		this.val$activity = val$activity;
		this.val$id = val$id;
	}

	/**
	 * It holds no fragment reference because its creator is static. Other view ids are ignored,
	 * and nothing here dismisses the dialog.
	 */
	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.btn_close) {
			((FragmentCallback) val$activity).onDialogCancel(val$id,
					null);
		} else if (view.getId() == R.id.item_bottom_btn) {
			((FragmentCallback) val$activity).onDialogConfirm(val$id,
					null);
		}
	}
}
