/*
 * Completes a quick login when message 7017 arrives. It measures the time since the activity's
 * lastLoginTime and closes the loading dialog. It then reports the outcome through LoginInfoc and
 * either opens the next screen or shows an error toast.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.BmKInfoc.LoginInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

final class UserQuickLoginHandler extends CacheClearHandler {
    final UserQuickLoginActivity activity;

    UserQuickLoginHandler(UserQuickLoginActivity userQuickLoginActivity) {
        this.activity = userQuickLoginActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 7017:
                // The cost is the milliseconds since lastLoginTime, cast to int, so it depends on
                // that field being set when the login request starts.
                int loginCost = (int) (System.currentTimeMillis() - this.activity.lastLoginTime);
                this.activity.dismissLoadingDialog();
                int error = parseMsgData(msg);
                if (error == 0) {
                    LoginInfoc.reportLogin((byte) 25, loginCost, (byte) 0);
                    // After success the next screen is UserSpaceTipActivity when UserInfo reports
                    // a space change, otherwise MainActivity. The login-finish broadcast is sent
                    // either way.
                    if (UserInfo.getInstance(KBackupApplication.mContext).isSpaceChanged()) {
                        IntentHelper.startActivityByClass(this.activity, UserSpaceTipActivity.class);
                    } else {
                        IntentHelper.startActivityByClass(this.activity, MainActivity.class);
                    }
                    this.activity.sendLoginFinishBroadcast();
                    return;
                }
                // On failure the reported code comes from LoginInfoc.resultCode(error, 3), and the
                // toast text comes from UserErrorMessages category 1.
                LoginInfoc.reportLogin(LoginInfoc.resultCode(error, 3), loginCost, (byte) 0);
                ToastUtils.showShortMessage(UserErrorMessages.getInstance().getErrorMessage(1, error));
                return;
            default:
                return;
        }
    }
}
