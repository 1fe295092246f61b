/*
 * Reacts to the email verification screen's results: sending a verification mail (15003),
 * submitting a check (15004), and a third result, 15005. Each result code is read through
 * parseMsgData, and 0 counts as success.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.ToastUtils;

final class EmailVerifyHandler extends CacheClearHandler {
    final EmailVerifyActivity activity;

    EmailVerifyHandler(EmailVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int msgData;
        switch (msg.what) {
            case 15003:
                this.activity.dialog.dismiss();
                msgData = parseMsgData(msg);
                if (msgData == 0) {
                    // The send time is stored before the countdown starts; any nonzero code is
                    // shown as a user error under kind 9.
                    this.activity.userPrefs.setLastApplyVerifyEmailTime(System.currentTimeMillis());
                    this.activity.startCountDown();
                    return;
                }
                EmailVerifyActivity.showUserError(this.activity, 9, msgData);
                return;
            case 15004:
                EmailVerifyActivity.clearSubmitting(this.activity);
                this.activity.dialog.dismiss();
                msgData = parseMsgData(msg);
                // -22008 is handled like success, so the account is marked verified and the screen
                // closes; other codes show a user error under kind 10.
                if (msgData == 0 || msgData == -22008) {
                    ToastUtils.showShortResource(this.activity, R.string.user_error_email_verified);
                    this.activity.accountManager.markUserEmailVerified();
                    this.activity.finish();
                    return;
                }
                EmailVerifyActivity.showUserError(this.activity, 10, msgData);
                return;
            case 15005:
                this.activity.fragmentHelper.dismissAllowingStateLoss();
                // A nonzero result only dismisses the fragment dialog and shows no message.
                if (parseMsgData(msg) == 0) {
                    this.activity.accountManager.markUserEmailVerified();
                    ToastUtils.showShortResource(this.activity, R.string.user_error_email_verified);
                    this.activity.accountManager.markUserEmailVerified();
                    this.activity.finish();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
