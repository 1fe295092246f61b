package com.drarivik.kbackup.jsbridge;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.UserProfileWithBrowserActivity;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;

public final class UserProfileBridgeHandler extends BridgeHandler {

    @Override
    public final boolean intercept(String msg) {
        Activity activity = null;
        // True by default so any matched prefix claims the message, whether or not the activity is
        // still there.
        boolean intercepted = true;
        if (msg.startsWith("jsbridge://userProfileActivity/changeNickName")) {
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                ((UserProfileWithBrowserActivity) activity).hideLoading();
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/changePassword")) {
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                ((UserProfileWithBrowserActivity) activity).sendAvatarRefreshMessage();
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/checkVerifyEmail")) {
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                ((UserProfileWithBrowserActivity) activity).reportVerifyEmailState();
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/verifyEmail")) {
            // 检查邮箱是否验证
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                ((UserProfileWithBrowserActivity) activity).checkEmailVerification();
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/setUserAvatar")) {
            // 打开设置头像的弹层
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                ((UserProfileWithBrowserActivity) activity).showAvatarDialog();
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/setCheckInNotify")) {
            // 设置是否允许显示签到提醒
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                UserProfileWithBrowserActivity userProfileWithBrowserActivity = (UserProfileWithBrowserActivity) activity;
                // Takes the last path segment: .../setCheckInNotify/false gives false. With no
                // trailing segment the value is setCheckInNotify, which counts as allowed.
                String value = msg.substring(msg.lastIndexOf("/") + 1, msg.length());

                // 用包含email作key值的特定名称保存
                String userEmail = UserInfo.getInstance(KBackupApplication.mContext)
                        .getUserEmail();

                // Only the exact, case-sensitive text false also records the first-shown flag as
                // true for this email; any other value leaves that flag unchanged.
                if (value.equals("false")) {
                    BackupSettings.getInstance(KBackupApplication.mContext).setCheckInNotificationFirstShown(
                            userEmail, true);
                }

                // 只有"false"表示不允许,其它值都视为允许
                BackupSettings
                        .getInstance(userProfileWithBrowserActivity)
                        .setAllowShowCheckInNotification(userEmail, Boolean.valueOf(!value.equals("false")));
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/checkIsAllowCheckInNotify")) {
            // 上报当前是否允许显示签到提醒
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                UserProfileWithBrowserActivity userProfileWithBrowserActivity = (UserProfileWithBrowserActivity) activity;

                // 用包含email作key值的特定名称保存
                String userEmail = UserInfo.getInstance(KBackupApplication.mContext)
                        .getUserEmail();
                // Read under the same email key that setCheckInNotify writes, then reported to the
                // page as 1 when allowed and 0 otherwise.
                Boolean result = BackupSettings.getInstance(userProfileWithBrowserActivity)
                        .isAllowShowCheckInNotification(userEmail);
                userProfileWithBrowserActivity.notifyJs(
                        "userProfileActivity/checkIsAllowCheckInNotify", result ? "1" : "0");
            }
        } else if (msg.startsWith("jsbridge://userProfileActivity/getFirstInstallTime")) {
            // 返回当前应用的首次安装时间
            activity = target.getActivity();
            if (activity != null && activity instanceof UserProfileWithBrowserActivity) {
                // Defaults to 0 so the page still gets an answer if the package lookup throws.
                String result = "0";
                PackageManager packageManager = activity.getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    // firstInstallTime is milliseconds since the epoch, sent to the page as
                    // decimal text.
                    result = packageInfo.firstInstallTime + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UserProfileWithBrowserActivity userProfileWithBrowserActivity = (UserProfileWithBrowserActivity) activity;
                userProfileWithBrowserActivity.notifyJs("userProfileActivity/getFirstInstallTime", result);
            }
        } else {
            // Unmatched messages fall through to the next handler in BridgeDispatcher.
            intercepted = false;
        }
        return intercepted;
    }
}
