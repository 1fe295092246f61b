/*
 * Supplies helpers for the picture backup screens. These cover the total size of files in the
 * picture backup directory, a size adjustment per item, a fallback name for a picture, and display
 * names and icons for package rules from BackupEngineClient. Rule lookups here compare package
 * names exactly. Built-in names such as camera or screenshots get localized titles and dedicated
 * picture icons.
 */
package com.drarivik.kbackup.define;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.io.File;
import java.util.Iterator;

public final class PictureDirs {
    public static long totalSize = 0;

    /**
     * Sums only the regular files directly inside KPictureDef.backupDir, not subfolders, and
     * stores the result in totalSize. A missing, unlistable or empty directory gives 0.
     */
    public static void computeTotalSize() {
        long initialValue = 0;
        File path = new File(KPictureDef.backupDir);
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        initialValue += file.length();
                    }
                }
            }
        }
        totalSize = initialValue;
    }

    public static long adjustSizeByCount(long size, int count) {
        // Subtracts 204800 per item, widening count to long first so the product cannot overflow
        // int, which it would from 10486 items. Example: size 1000000 and count 3 give 385600. The
        // result can go negative.
        return size - ((long)count * 204800);
    }

    /**
     * Falls back from hash value to parent name to folder, skipping null or empty values. A null
     * picture, or all fields empty, gives an empty string.
     */
    public static String getPictureName(Picture picture) {
        String name = "";
        if (picture == null) {
            return name;
        }
        name = picture.getHashValue();
        if (TextUtils.isEmpty(name)) {
            name = picture.getParentName();
        }
        if (TextUtils.isEmpty(name)) {
            name = picture.getFolder();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * Only the exact lowercase names camera and screenshots have localized titles; any other name,
     * including null, returns null.
     */
    public static String getDirDisplayName(String dir) {
        Resources res = KBackupApplication.mContext.getResources();
        if (TextUtils.equals(dir, "camera")) {
            return res.getString(R.string.pic_dir_camera);
        }
        if (TextUtils.equals(dir, "screenshots")) {
            return res.getString(R.string.pic_dir_screenshots);
        }
        return null;
    }


    /**
     * Uses the first rule whose package name equals ruleId exactly. The localized title wins over
     * the rule's own name, and no match gives an empty string.
     */
    public static String getRuleDisplayName(String ruleId) {
        BackupEngineClient engineClient = BackupEngineClient.getInstance();
        String retVal = "";
        Iterator iterator = engineClient.getAllPackageRules().iterator();
        while (iterator.hasNext()) {
            PackageRule rule = (PackageRule)iterator.next();
            if (rule.getPackageName().equals(ruleId)) {
                retVal = getDirDisplayName(ruleId);
                if (retVal == null) {
                    retVal = rule.getName();
                }
                return retVal;
            }
        }
        return retVal;
    }

    /**
     * Unlike IconResolver.getRuleIcon, this matches names exactly and always prefers the rule's
     * icon file. It falls back to a default when the path is empty or the file does not decode.
     */
    public static Drawable getRuleIcon(String packageName) {
        Iterator iterator = BackupEngineClient.getInstance().getAllPackageRules().iterator();
        while (iterator.hasNext()) {
            PackageRule rule = (PackageRule)iterator.next();
            if (TextUtils.equals(packageName, rule.getPackageName())) {
                String iconFile = rule.getLocalIconPath();
                if (TextUtils.isEmpty(iconFile)) {
                    return getDefaultIcon(packageName);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile);
                return bitmap == null ? getDefaultIcon(packageName) : new BitmapDrawable(bitmap);
            }
        }
        return getDefaultIcon(packageName);
    }

    /**
     * Chooses among four picture icons by exact name; any other name gets the generic app icon.
     */
    private static Drawable getDefaultIcon(String packageName) {
        Resources resources = KBackupApplication.mContext.getResources();
        int res = R.drawable.icon_default_app;
        if (TextUtils.equals(packageName, "camera") || TextUtils.equals(packageName, "dcim") || TextUtils.equals(packageName, "image") || TextUtils.equals(packageName, "pictures") || TextUtils.equals(packageName, "sdcard")) {
            res = R.drawable.icon_picture_default_camera;
        } else if (TextUtils.equals(packageName, "screenshots") || TextUtils.equals(packageName, "other") || TextUtils.equals(packageName, "screencapture")) {
            res = R.drawable.icon_picture_default_screenshots;
        } else if (TextUtils.equals(packageName, "bluetooth")) {
            res = R.drawable.icon_picture_default_bluetooth;
        } else if (TextUtils.equals(packageName, "download")) {
            res = R.drawable.icon_picture_default_download;
        }
        return resources.getDrawable(res);
    }
}
