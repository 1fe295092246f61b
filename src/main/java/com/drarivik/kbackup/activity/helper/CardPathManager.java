/*
 * Builds and hands out the on-disk location for downloaded card data. A process-wide singleton
 * creates an updateData directory under the app's internal files directory on first use and joins
 * file names onto it. A static helper takes the last path segment of a URL and lower-cases it to
 * use as a file name.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;

import java.io.File;
import java.util.Locale;

public final class CardPathManager {
    private static CardPathManager instance = null;
    /**
     * Set once in the constructor; every path returned by getCardFilePath starts with it.
     */
    private String dirPath = null;

    private CardPathManager() {
        Context context = KBackupApplication.mContext;
        String filesPath = context.getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(filesPath)) {
            filesPath = "/data/data/com.drarivik.kbackup/files";
        }

        dirPath = filesPath + File.separator + "updateData";

        // ensure directory exist
        File file = new File(dirPath);
        // A failed mkdirs is only logged, so construction still succeeds and the path is handed
        // out even when the directory is absent.
        if (!file.exists() && !file.mkdirs()) {
            KLog.error(KLogFeature.toulan, "Create CardPath  directory fail");
        }
    }

    /**
     * Synchronized so that concurrent first calls construct only one instance and the directory
     * check runs once.
     */
    public static synchronized CardPathManager getInstance() {
        if (null == CardPathManager.instance) {
            CardPathManager.instance = new CardPathManager();
        }
        return CardPathManager.instance;
    }

    public final String getCardFilePath(String fileName) {
        return dirPath + File.separator + fileName;
    }

    public static String getFileNameFromUrl(String url) {
        String filename = "";
        if (!TextUtils.isEmpty(url)) {
            int n = url.lastIndexOf("/");
            if (-1 != n) {
                filename = url.substring(n + 1).toLowerCase(Locale.US);
            }
        }
        return filename;
    }
}
