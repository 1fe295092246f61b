/*
 * One handler is shared by the close image and the Google Plus button of dialog 1043, and it
 * branches on the clicked view's id. Either branch reports to the activity, dismisses the plain
 * Dialog itself and then logs a login-page click.
 */
package com.drarivik.kbackup.tasklist;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.R;

final class GooglePlusAccountClickListener implements View.OnClickListener {
    final BackupPromptDialogFragment this$0;
    private final FragmentActivity val$activity;
    private final int val$id;
    private final Dialog val$dialog;
    private final String val$accountName;

    GooglePlusAccountClickListener(final BackupPromptDialogFragment this$0,
            final FragmentActivity val$activity, final int val$id, final Dialog val$dialog, final String val$accountName) {
        this.this$0 = this$0;
        this.val$activity = val$activity;
        this.val$id = val$id;
        this.val$dialog = val$dialog;
        this.val$accountName = val$accountName;
    }

    /**
     * A click from any other view id matches no case and does nothing.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_google_plus:
                // A fresh bundle carries the account name, which may be null when the arguments
                // lacked it. Dismissal follows the confirm callback.
                Bundle bundle = new Bundle();
                bundle.putString("accountName", val$accountName);
                ((FragmentCallback) val$activity).onDialogConfirm(val$id, bundle);
                val$dialog.dismiss();
                LoginPageReporter.reportLoginClick(30);
                break;
            // Close reports a cancel with no bundle and dismisses the dialog. It logs code 29,
            // where the Google Plus branch logs 30.
            case R.id.btn_close:
                ((FragmentCallback) val$activity).onDialogCancel(val$id,
                        null);
                val$dialog.dismiss();
                LoginPageReporter.reportLoginClick(29);
                break;
        }
    }
}
