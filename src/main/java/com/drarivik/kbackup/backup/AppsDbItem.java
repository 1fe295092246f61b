/*
 * Describes one app as a CloudItem: its name, package name, signature, version name and code, file
 * size, APK path, icon fields and a list of AppsLocaleName entries. Getters and setters cover only
 * some of these fields. toString prints every field the class declares, in declaration order.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.core.AppsLocaleName;

import java.util.List;

public final class AppsDbItem extends CloudItem {
    private String appName;
    private String packageName;
    private String signature;
    private String versionName;
    private int versionCode;
    private long fileSize;
    private String apkPath;
    private String appIcon;
    private String appIconKey;
    private long iconSize;

    private List<AppsLocaleName> appNameList;

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String str) {
        this.appName = str;
    }

    public final void setAppIcon(String str) {
        this.appIcon = str;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final void setSignature(String str) {
        this.signature = str;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String str) {
        this.versionName = str;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final void setVersionCode(int i) {
        this.versionCode = i;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final void setFileSize(long j) {
        this.fileSize = j;
    }

    @Override
    public final String toString() {
        // Unset string fields and the list print as null, and the list prints through its own
        // toString. The prefix is spelled AppsDBItem, with a capital DB.
        return "AppsDBItem [appName=" + appName + ", packageName=" + packageName + ", signature=" + signature + ", versionName=" + versionName + ", versionCode=" + versionCode + ", fileSize=" + fileSize + ", apkPath=" + apkPath + ", appIcon=" + appIcon + ", appIconKey=" + appIconKey + ", iconSize=" + iconSize + ", appNameList=" + appNameList + "]";
    }
}
