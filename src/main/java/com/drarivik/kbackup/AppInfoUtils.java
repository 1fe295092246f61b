/*
 * Static helpers that read facts about the installed app through the context's package: the
 * package name, the version name and code from the PackageManager, the installed package file
 * name, a fixed release tag, and an external data directory. The version lookups swallow every
 * exception and return null or -1 instead, so callers must handle those values. getExternalDataDir
 * prefers the application's own external root, falls back to a path built from getPackageName(),
 * and then tries to create that directory.
 */
package com.drarivik.kbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

public final class AppInfoUtils {
    /**
     * Evaluated once when the class loads: true when sysfs shows a second CPU entry, meaning the
     * device has at least two cores.
     */
    public static boolean multiCore = new File("/sys/devices/system/cpu/cpu1").isDirectory();

    public static String getPackageName(final Context ctx) {
        // ComponentName takes its package from the context, so the class argument only completes
        // the name and the result is the context's own package.
        ComponentName comp = new ComponentName(ctx, ctx.getClass());
        return comp.getPackageName();
    }

    public static String getPackageName() {
        // Same lookup as above, using the application singleton as the context.
        final Context ctx = KBackupApplication.getInstance();
        ComponentName comp = new ComponentName(ctx, ctx.getClass());
        return comp.getPackageName();
    }

    public static String getVersionWithCode(final Context ctx) {
        final ComponentName comp = new ComponentName(ctx, ctx.getClass());
        String versionString = null;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            // For versionName "2.1" and versionCode 15 this gives "2.1(15)"; any exception leaves
            // null.
            versionString = pinfo.versionName + "(" + pinfo.versionCode + ")";
        } catch (final Exception e) {
        }
        return versionString;
    }

    public static String getVersionName(final Context ctx) {
        final ComponentName comp = new ComponentName(ctx, ctx.getClass());
        String versionName = null;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (final Exception ex) {
        }
        return versionName;
    }

    public static int getVersionCode(final Context ctx) {
        final ComponentName comp = new ComponentName(ctx, ctx.getClass());
        int versionCode = -1;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (final Exception ex) {
        }
        return versionCode;
    }

    /**
     * File name of the installed package, e.g. "base.apk", or "" when it is unknown.
     */
    public static String getModuleFileName(final Context ctx) {
        String sourceDir = ctx.getApplicationInfo() != null ? ctx.getApplicationInfo().sourceDir : null;
        return sourceDir == null ? "" : new File(sourceDir).getName();
    }

    public static String getReleaseTag() {
        // The result is always "Release(0)"; no part of it varies.
        final StringBuilder sb = new StringBuilder();
        sb.append("Release");
        sb.append("(").append(0).append(")");
        return sb.toString();
    }

    /**
     * get External data dir
     * 
     * @return the app's external files directory, falling back to Android/data/&lt;package&gt;/files
     */
    public static String getExternalDataDir() {
        String externalDataDirPath = null;

        File externalDataDir = null;
        try {
            // A NullPointerException here is swallowed, so the method falls through to the
            // storage-root fallback below.
            externalDataDir = KBackupApplication.getInstance().getExternalFilesRootDir();
        } catch (NullPointerException e) {
        }
        if (null != externalDataDir && externalDataDir.exists()) {
            externalDataDirPath = externalDataDir.getAbsolutePath();
        }

        // Fallback path is <external storage>/Android/data/<package>/files, used when the first
        // directory is null or does not exist.
        if (null == externalDataDirPath && null != Environment.getExternalStorageDirectory()) {
            externalDataDirPath = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files").getAbsolutePath();
        }
        try {
            // Creation is attempted on every call, and a failure is only printed, so callers still
            // get the path back.
            new File(externalDataDirPath + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalDataDirPath;
    }
}
