package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Message;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

/**
 * Handles profile replies for UserProfileActivity: nickname and password dialogs, and email
 * verification.
 */
final class UserProfileHandler extends CacheClearHandler {
    final UserProfileActivity activity;

    UserProfileHandler(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 14006:
                this.activity.loadingDialog.hide();
                // Dialog 1020 receives the current display name under
                // "extra_user_current_nickname".
                Bundle bundle = new Bundle();
                bundle.putString("extra_user_current_nickname", this.activity.userInfo.getDisplayName());
                this.activity.progressDialog.showDialog(1020, bundle);
                return;
            case 14007:
                this.activity.loadingDialog.hide();
                this.activity.progressDialog.showDialog(1021);
                TabShowStats.reportTabShow(4);
                return;
            case 15001:
                this.activity.loadingDialog.hide();
                int errorCode = parseMsgData(msg);
                // For each parseMsgData result here, 0 is success. Every case except 15005 hides
                // the loading dialog first.
                if (errorCode == 0) {
                    ToastUtils.showResource(this.activity, R.string.user_error_found_password_success);
                    TabShowStats.reportTabShow(5);
                    return;
                }
                // On failure, dialog 1021 is reopened before the error dialog, which uses 8 and
                // the code.
                this.activity.progressDialog.showDialog(1021);
                UserProfileActivity.showErrorDialog(this.activity, 8, errorCode);
                return;
            case 15002:
                this.activity.loadingDialog.hide();
                int errorCode2 = parseMsgData(msg);
                if (errorCode2 == 0) {
                    // The local name changes only after a 0 result. The view is then updated and
                    // listeners are notified by broadcast.
                    this.activity.userInfo.setDisplayName(this.activity.newNickname);
                    this.activity.updateNameAndEmail();
                    this.activity.sendUserInfoChangedBroadcast();
                    return;
                }
                // On failure, dialog 1020 is reopened without the nickname bundle that 14006
                // passes.
                this.activity.progressDialog.showDialog(1020);
                UserProfileActivity.showErrorDialog(this.activity, 7, errorCode2);
                return;
            case 15003:
                this.activity.loadingDialog.hide();
                int code = parseMsgData(msg);
                if (code == 0) {
                    // Stores the send time before opening email verification.
                    this.activity.userPrefs.setLastTime(System.currentTimeMillis());
                    IntentHelper.gotoEmailVerify(this.activity, this.activity.userInfo.getUserEmail());
                    return;
                }
                UserProfileActivity.showErrorDialog(this.activity, 9, code);
                return;
            case 15005:
                // A nonzero result is ignored with no message, and the loading dialog is left as
                // it is.
                if (parseMsgData(msg) == 0) {
                    this.activity.userInfo.markUserEmailVerified();
                    this.activity.updateVerifyState();
                    this.activity.sendUserInfoChangedBroadcast();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
