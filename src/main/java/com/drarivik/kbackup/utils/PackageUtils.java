/*
 * Wraps PackageManager lookups so a missing package yields null or the system's default icon
 * rather than an exception.
 */
package com.drarivik.kbackup.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.drarivik.kbackup.KBackupApplication;

/**
 * Installed packages.
 */
public final class PackageUtils {

    /**
     * null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        // Null inputs return null without querying PackageManager.
        if (pm == null || packageName == null) {
            return null;
        }
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The installed app's icon, or the system's default app icon.
     */
    public static Drawable getAppIcon(String packageName) {
        // Uses the application context, so KBackupApplication.mContext must be set before this is
        // called.
        PackageManager pm = KBackupApplication.mContext.getPackageManager();
        try {
            // Any exception, such as NameNotFoundException for an uninstalled package, falls back
            // to the default activity icon.
            return pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
