/*
 * Back-key handler of dialog 1041. On a back key-down it dismisses the owning fragment directly
 * and consumes the event, with no activity callback; other events return false.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MissionDismissKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;

	MissionDismissKeyListener(final BackupPromptDialogFragment this$0) {
		this.this$0 = this$0;
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this$0.dismiss();
			return true;
		}
		return false;
	}
}
