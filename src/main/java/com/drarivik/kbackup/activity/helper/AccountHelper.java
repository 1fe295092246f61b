/*
 * Static sign-out step that touches only UserInfo and BackupSettings.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;

/**
 * 退出登录时清除本机保存的帐号信息
 */
public final class AccountHelper {

    /**
     * 先记下当前帐号（登录页用来显示上次的帐号），再清除帐号信息与头像上传标记
     */
    public static void clearAccount(Context context) {
        UserInfo userInfo = UserInfo.getInstance(context);
        // The three current values are read before clearUserInfoKeys runs, so the saved previous
        // ones come from the account being signed out.
        userInfo.setPreAccountName(userInfo.getAccountName());
        userInfo.setPreEmail(userInfo.getUserEmail());
        userInfo.setPreAccountType(userInfo.getAccountType());
        userInfo.clearUserInfoKeys();
        BackupSettings.getInstance(context).setNeedUploadUserAvatar(false);
    }
}
