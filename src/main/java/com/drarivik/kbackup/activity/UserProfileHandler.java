/*
 * Reacts to results for the profile screen. Codes 14006 and 14007 close the loading dialog and
 * open prompt dialogs 1020 and 1021; 1020 receives the current display name. The 1500x codes carry
 * a result read by parseMsgData, where 0 means success. On success, 15001 shows a toast, 15002
 * stores the new nickname, 15003 records the time and opens email verification, and 15005 marks
 * the email verified. On failure, 15001 and 15002 reopen their dialog and show an error from
 * category 8 or 7, and 15003 shows category 9.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Message;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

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
                this.activity.mLoadingDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("extra_user_current_nickname", this.activity.mUserInfo.getDisplayName());
                this.activity.mBackupPromptDialogFragment.showWithArgs(1020, bundle);
                return;
            case 14007:
                this.activity.mLoadingDialog.dismiss();
                this.activity.mBackupPromptDialogFragment.showById(1021);
                // TabShowStats receives 4 here and 5 after a successful 15001.
                TabShowStats.reportTabShow(4);
                return;
            case 15001:
                this.activity.mLoadingDialog.dismiss();
                int errorCode = parseMsgData(msg);
                if (errorCode == 0) {
                    ToastUtils.showShortResource(this.activity, R.string.user_error_found_password_success);
                    TabShowStats.reportTabShow(5);
                    return;
                }
                // Dialog 1021 opens again before the category 8 error message is shown.
                this.activity.mBackupPromptDialogFragment.showById(1021);
                this.activity.showErrorMessage(8, errorCode);
                return;
            case 15002:
                this.activity.mLoadingDialog.dismiss();
                int errorCode2 = parseMsgData(msg);
                if (errorCode2 == 0) {
                    // mNewNickname is copied into mUserInfo only on success. The name and email
                    // shown on screen are then redrawn, and a change broadcast is sent.
                    this.activity.mUserInfo.setDisplayName(this.activity.mNewNickname);
                    this.activity.setUserNameAndEmail();
                    this.activity.sendUserInfoChangedBroadcast();
                    return;
                }
                this.activity.mBackupPromptDialogFragment.showById(1020);
                this.activity.showErrorMessage(7, errorCode2);
                return;
            case 15003:
                this.activity.mLoadingDialog.dismiss();
                int code = parseMsgData(msg);
                if (code == 0) {
                    // The stored time is taken when the result arrives, not when the request was
                    // made.
                    this.activity.mUserPrefs.setLastApplyVerifyEmailTime(System.currentTimeMillis());
                    IntentHelper.gotoEmailVerify(this.activity, this.activity.mUserInfo.getUserEmail());
                    return;
                }
                this.activity.showErrorMessage(9, code);
                return;
            case 15005:
                // 15005 does not dismiss the loading dialog, and a non-zero result is ignored
                // without any message.
                if (parseMsgData(msg) == 0) {
                    this.activity.mUserInfo.markUserEmailVerified();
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
