/*
 * Handles profile result messages for a screen that also reports outcomes to page script through
 * notifyJs. Codes 14006 and 14007 close loadingDialog2 and open prompt dialog 1020, which gets the
 * current display name, or dialog 1021. Codes 15001, 15002, 15003 and 15005 read a result with
 * parseMsgData, where 0 means success. On failure, 15001 and 15002 show errors from categories 8
 * and 7.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

final class UserProfileWithBrowserHandler extends CacheClearHandler {
    final UserProfileWithBrowserActivity activity;

    UserProfileWithBrowserHandler(UserProfileWithBrowserActivity userProfileWithBrowserActivity) {
        this.activity = userProfileWithBrowserActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 14006:
                this.activity.loadingDialog2.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("extra_user_current_nickname", this.activity.userInfo.getDisplayName());
                this.activity.dialogFragment.showWithArgs(1020, bundle);
                return;
            case 14007:
                this.activity.loadingDialog2.dismiss();
                this.activity.dialogFragment.showById(1021);
                return;
            case 15001:
                this.activity.loadingDialog2.dismiss();
                int errorCode = parseMsgData(msg);
                if (errorCode == 0) {
                    ToastUtils.showShortResource(this.activity, R.string.user_error_found_password_success);
                    // The changePassword path gets "0" on success and "-1" on failure. Only
                    // success goes on to call logout().
                    this.activity.notifyJs("userProfileActivity/changePassword", "0");
                    this.activity.logout();
                    return;
                }
                this.activity.showErrorMessage(8, errorCode);
                this.activity.notifyJs("userProfileActivity/changePassword", "-1");
                return;
            case 15002:
                this.activity.loadingDialog2.dismiss();
                int errorCode2 = parseMsgData(msg);
                if (errorCode2 == 0) {
                    this.activity.userInfo.setDisplayName(this.activity.newNickname);
                    // The new name is stored first, then showLoading runs, then the change notice
                    // is sent and the page is told.
                    this.activity.showLoading();
                    this.activity.sendUserInfoChanged();
                    // The changeNickName path always receives a name: the new one on success, or
                    // the stored display name after a failure. The "" + prefix turns a null name
                    // into the text "null".
                    this.activity.notifyJs("userProfileActivity/changeNickName", "" + this.activity.newNickname);
                    return;
                }
                this.activity.dialogFragment.showById(1020);
                this.activity.showErrorMessage(7, errorCode2);
                this.activity.notifyJs("userProfileActivity/changeNickName", "" + this.activity.userInfo.getDisplayName());
                return;
            case 15003:
                this.activity.loadingDialog2.dismiss();
                int code = parseMsgData(msg);
                if (code == 0) {
                    this.activity.userSettings.setLastApplyVerifyEmailTime(System.currentTimeMillis());
                    IntentHelper.gotoEmailVerify(this.activity, this.activity.userInfo.getUserEmail());
                    return;
                }
                // Category 9 picks the error text; 15003 makes no notifyJs call.
                this.activity.showErrorMessage(9, code);
                return;
            case 15005:
                if (parseMsgData(msg) == 0) {
                    this.activity.userInfo.markUserEmailVerified();
                    this.activity.sendUserInfoChanged();
                }
                // reportVerifyEmailState runs for any result, while the verified mark and the
                // change notice need result 0. This code leaves loadingDialog2 as it is.
                this.activity.reportVerifyEmailState();
                return;
            default:
                return;
        }
    }
}
