package com.drarivik.kbackup.utils;

import android.content.Context;
import android.os.Environment;

import com.drarivik.kbackup.define.BackupPaths;

import java.io.File;

/**
 * Keeps the root directory of the backup data: CM_Backup on the external storage, or in the
 * app's files directory while no external storage is mounted.
 */
public final class BackupPathManager {
    private static final String ROOT_NAME = "CM_Backup";
    private static final BackupPathManager INSTANCE = new BackupPathManager();

    private Context context = null;

    private BackupPathManager() {
    }

    public static BackupPathManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The root directory, without a trailing separator.
     */
    public String getCurrentPath() {
        File base;
        if (StorageUtils.hasExternalStorage() || context == null) {
            base = Environment.getExternalStorageDirectory();
        } else {
            base = context.getFilesDir();
        }
        return new File(base, ROOT_NAME).getAbsolutePath();
    }

    /**
     * The root directory with a trailing separator.
     */
    public static String getDefaultDir() {
        return INSTANCE.getCurrentPath() + "/";
    }

    /**
     * Recomputes every path of BackupPaths under the current root.
     */
    public static void resetDefinePaths() {
        BackupPaths.initPaths();
    }
}
