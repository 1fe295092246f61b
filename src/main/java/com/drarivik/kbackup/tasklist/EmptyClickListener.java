/*
 * No-op button handler used for the cancel button of dialog 1014, so that button sends no callback
 * to the activity.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;

final class EmptyClickListener implements
		DialogInterface.OnClickListener {
	final BackupPromptDialogFragment this$0;

	EmptyClickListener(final BackupPromptDialogFragment this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// do nothing ! :)
	}
}
