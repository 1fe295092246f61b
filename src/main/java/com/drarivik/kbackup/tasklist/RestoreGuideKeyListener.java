/*
 * Swallows the back key-down on dialog 1028 without any callback; other events pass through.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class RestoreGuideKeyListener implements DialogInterface.OnKeyListener {
	final BackupPromptDialogFragment this$0;

	RestoreGuideKeyListener(BackupPromptDialogFragment this$0) {
		this.this$0 = this$0;
	}

	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN;
	}
}
