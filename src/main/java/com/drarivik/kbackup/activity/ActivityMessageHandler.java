/*
 * Applies the results of messages posted to it to one OperateDoneResultPage, touching that page's
 * card list, loading dialog and activity as well as the shared status manager. Message codes it
 * does not recognise reach the default branch and do nothing.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.ToastUtils;

final class ActivityMessageHandler extends Handler {
    final OperateDoneResultPage page;

    private ActivityMessageHandler(final OperateDoneResultPage page) {
        this.page = page;
    }
    /* synthetic */ ActivityMessageHandler(OperateDoneResultPage operateDoneResultPage, byte b) {
        this(operateDoneResultPage);
    }
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        switch (message.what) {
        default: {
            break;
        }
        case 19016: {
            // Both advise flags sit on the static status manager, so clearing them here changes
            // what every reader of that manager sees, not only this page.
            OperateDoneResultPage.statusManager.autoBackupAdviseOnTop = false;
            OperateDoneResultPage.statusManager.showAutoBackupAdvise = false;
            page.doneCardListView.removeViewById(4);
            SettingActivity.toggleAutoBackup();
            ToastUtils.showShortResource(page.activity, R.string.done_open_auto_backup_toast);
            page.activity.refreshList();
            break;
        }
        case 120002: {
            // The loading dialog is dismissed before either token callback runs, on success and on
            // failure alike; the failure path hands the page only arg1, not the message data.
            page.loadingDialog.dismiss();
            page.onTokenReceived(message.getData());
            break;
        }
        case 120003: {
            page.loadingDialog.dismiss();
            page.onTokenFailed(message.arg1);
            break;
        }
        }
    }
}
