/*
 * Turns feedback send results into one outcome. 1 and 2 are both posted back to this same handler
 * as 3, with arg1 set to 0 or -1, and 3 closes the dialog and shows the result.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.ToastUtils;

final class FeedBackHandler extends CacheClearHandler {
    final FeedBackActivity activity;

    private FeedBackHandler(FeedBackActivity activity) {
        this.activity = activity;
    }

    // Used by the activity; the byte parameter only sets this apart from the private constructor
    FeedBackHandler(FeedBackActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        Message msgBack;
        switch (msg.what) {
            case 1:
                msgBack = Message.obtain();
                msgBack.what = 3;
                msgBack.arg1 = 0;
                // Sending rather than handling it inline queues 3 behind any messages already
                // waiting.
                sendMessage(msgBack);
                return;
            case 2:
                msgBack = Message.obtain();
                msgBack.what = 3;
                msgBack.arg1 = -1;
                sendMessage(msgBack);
                return;
            case 3:
                int result = msg.arg1;
                this.activity.dialog.dismiss();
                if (result == 0) {
                    ToastUtils.showShortResource(KBackupApplication.mContext, R.string.feedback_success);
                    this.activity.finish();
                    return;
                } else if (result == -1) {
                    ToastUtils.showShortResource(KBackupApplication.mContext, R.string.feedback_fail);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
