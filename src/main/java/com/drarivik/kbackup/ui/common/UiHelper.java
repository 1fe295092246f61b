/*
 * Helpers that read device and window state for the screens: the Android id, how full the phone
 * storage is, the default home app, whether a package is installed and the window's top offset,
 * plus a way to end the process once a crash has been handed to feedback.
 */
package com.drarivik.kbackup.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Process;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.utils.StorageInfo;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.user.core.util.DeviceInfo;

/**
 * 设备与界面的辅助方法
 */
public final class UiHelper {

    public static String getAndroidId() {
        return DeviceInfo.getAndroidId(KBackupApplication.mContext);
    }

    /**
     * 手机存储的总空间与可用空间，没有挂载时为 null
     */
    public static StorageInfo getStorageInfo() {
        return StorageUtils.getExternalStorageInfo();
    }

    /**
     * 手机存储已用的百分比达到 percent
     */
    public static boolean isStorageLow(int percent) {
        // Null storage info or a total of zero or less counts as not low, which also keeps the
        // division below from dividing by zero.
        StorageInfo info = getStorageInfo();
        if (info == null || info.totalBytes <= 0) {
            return false;
        }
        // Used share as a whole percent, rounded down: with a total of 1000 and 150 available, 850
        // * 100 / 1000 = 85, so a percent of 85 gives true and 86 gives false.
        return (info.totalBytes - info.availableBytes) * 100 / info.totalBytes >= percent;
    }

    /**
     * 默认桌面的包名，没有时为 ""
     */
    public static String getLauncherName(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // MATCH_DEFAULT_ONLY limits the lookup to activities that can take a default launch of
            // this home intent.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                return info.activityInfo.packageName;
            }
        } catch (Exception e) {
        }
        // No match, missing activity info or any exception during the lookup ends here with the
        // empty string.
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // An uninstalled package shows up as NameNotFoundException; any other exception from
            // the lookup is passed on to the caller.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 崩溃已交给反馈界面处理后，关闭所有界面并结束进程
     */
    public static void finishAfterCrash() {
        KBackupApplication app = KBackupApplication.getInstance();
        if (app != null) {
            // The screens are closed first, before the process is killed.
            app.finishApp();
        }
        Process.killProcess(Process.myPid());
        // Exit code 10 ends the VM if the process is still running after killProcess.
        System.exit(10);
    }

    /**
     * 窗口内容区的顶部位置，即状态栏的高度
     */
    public static int getTopOffset(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
