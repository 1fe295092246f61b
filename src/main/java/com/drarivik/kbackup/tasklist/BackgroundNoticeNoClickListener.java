/*
 * Negative button of dialog 1023: it reports a cancel for the stored id to the activity, with no
 * bundle.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class BackgroundNoticeNoClickListener implements DialogInterface.OnClickListener {
    final BackupPromptDialogFragment this$0;
    private final FragmentActivity val$activity;
    private final int val$id;

    BackgroundNoticeNoClickListener(final BackupPromptDialogFragment this$0,
            final FragmentActivity val$activity, final int val$id) {
        this.this$0 = this$0;
        this.val$activity = val$activity;
        this.val$id = val$id;
    }

    /**
     * The cast needs the activity to implement FragmentCallback.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        ((FragmentCallback) val$activity).onDialogCancel(val$id,
                null);
    }

}
