/*
 * Finds the display name and icon for a package by searching the package rules held by
 * BackupEngineClient, matching package names without regard to case. An icon comes from the rule's
 * local icon file when it decodes. Otherwise it comes from a fixed table of built-in drawables
 * keyed by lowercase names such as music or ringtones, and failing that from the generic app icon.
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
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.HashMap;
import java.util.Map;

public final class IconResolver {
    private static final Map<String, Integer> iconByName = new HashMap();

    /**
     * Returns the name of the first rule whose package name matches. With no match, or a null
     * argument, the package name itself comes back.
     */
    public static String resolveDisplayName(String packageName) {
        for (PackageRule rule : BackupEngineClient.getInstance().getPackageRules()) {
            if (isSameIgnoreCase(rule.getPackageName(), packageName)) {
                return rule.getName();
            }
        }
        return packageName;
    }

    private static boolean isSameIgnoreCase(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return false;
        }
        return lhs.equalsIgnoreCase(rhs);
    }

    /**
     * Only the first matching rule is used. A name present in iconByName always gets its built-in
     * drawable, even if the rule has an icon file. That lookup is case-sensitive, so a rule
     * matched as Music still goes on to its icon file.
     */
    public static Drawable getRuleIcon(String packageName) {
        for (PackageRule rule : BackupEngineClient.getInstance().getPackageRules()) {
            if (!isSameIgnoreCase(packageName, rule.getPackageName())) {
                continue;
            } else if (iconByName.containsKey(packageName)) {
                return getDefaultIcon(packageName);
            } else {
                String iconFile = rule.getLocalIconPath();
                if (TextUtils.isEmpty(iconFile)) {
                    return getDefaultIcon(packageName);
                }
                // decodeFile yields null for a missing or undecodable file, which falls back to
                // the default icon.
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile);
                return bitmap == null ? getDefaultIcon(packageName) : new BitmapDrawable(bitmap);
            }
        }
        return getDefaultIcon(packageName);
    }

    /**
     * Uses the table entry for the name, or the generic app icon when the name is not a key.
     */
    private static Drawable getDefaultIcon(String packageName) {
        Resources resources = KBackupApplication.mContext.getResources();
        Integer res = (Integer)iconByName.get(packageName);
        return resources.getDrawable(res != null ? res.intValue() : R.drawable.icon_default_app);
    }

    static {
        iconByName.put("music", Integer.valueOf(R.drawable.icon_music_default_music));
        iconByName.put("mp3", Integer.valueOf(R.drawable.icon_music_default_music));
        iconByName.put("my music", Integer.valueOf(R.drawable.icon_music_default_music));
        iconByName.put("media", Integer.valueOf(R.drawable.icon_music_default_music));
        iconByName.put("sounds", Integer.valueOf(R.drawable.icon_music_default_music));
        iconByName.put("alarms", Integer.valueOf(R.drawable.icon_music_default_alarms));
        iconByName.put("notifications", Integer.valueOf(R.drawable.icon_music_default_ringtones));
        iconByName.put("ringtones", Integer.valueOf(R.drawable.icon_music_default_ringtones));
        iconByName.put("recordings", Integer.valueOf(R.drawable.icon_music_default_recording));
        iconByName.put("bluetooth", Integer.valueOf(R.drawable.icon_music_default_bluetooth));
        iconByName.put("download", Integer.valueOf(R.drawable.icon_music_default_download));
        iconByName.put("sdcard", Integer.valueOf(R.drawable.icon_music_default_sdcard));
        iconByName.put("other", Integer.valueOf(R.drawable.icon_music_default_other));
    }
}
