/*
 * Cancel button of dialog 1015: it sends a cancel for the stored id to the activity, with no
 * bundle.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class DeleteCloudCancelClickListener implements DialogInterface.OnClickListener {
    final BackupPromptDialogFragment this$0;
    private final FragmentActivity val$activity;
    private final int val$id;

    DeleteCloudCancelClickListener(final BackupPromptDialogFragment this$0, final FragmentActivity val$activity, final int val$id) {
        this.this$0 = this$0;
        this.val$activity = val$activity;
        this.val$id = val$id;
    }

    /**
     * Throws ClassCastException if the activity is not a FragmentCallback.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        ((FragmentCallback) val$activity).onDialogCancel(val$id,
                null);
    }

}
