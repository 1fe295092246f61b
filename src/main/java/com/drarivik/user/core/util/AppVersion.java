/*
 * Reads the app's versionCode from the PackageManager for the context's own package, and reports
 * -1 instead of throwing.
 */
package com.drarivik.user.core.util;

import android.content.ComponentName;
import android.content.Context;

/**
 * 应用版本
 *
 */
public final class AppVersion {

    /**
     * 获取版本编号
     * @param context app上下文
     * @return -1代表发生异常；其他代表返回的版本编号
     */
    public static int getVersionCode(Context context) {
        // The ComponentName is built only so its package name can be used for the lookup below.
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            return context.getPackageManager().getPackageInfo(comp.getPackageName(),0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

}
