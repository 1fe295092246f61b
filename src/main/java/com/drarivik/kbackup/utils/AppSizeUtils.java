/*
 * Adds up how much space the installed app takes on disk: the length of its package file from
 * ApplicationInfo.sourceDir plus every file under its data directory. getAppSize builds the total,
 * and sizeOf walks directories recursively.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * The space the app takes on the device.
 */
public final class AppSizeUtils {

    private AppSizeUtils() {
    }

    /**
     * Bytes of the app's package file plus its data directory.
     */
    public static long getAppSize(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        long size = 0L;
        if (info.sourceDir != null) {
            size += new File(info.sourceDir).length();
        }
        if (info.dataDir != null) {
            size += sizeOf(new File(info.dataDir));
        }
        return size;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        // listFiles gives null for an unreadable or missing path, so such an entry counts as zero
        // bytes rather than failing the whole total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
