/*
 * Picks, once when the class first loads, the directory where picture backups and thumbnails are
 * stored; KPictureDef, AudioDef and VideoDef share it through inheritance. It prefers a CM_Backup
 * folder inside the storage root's Pictures directory. If that cannot be created, it tries the
 * app's external data directory, then Android/data/<package>/files, then DCIM. It reports an error
 * when the final folder still does not exist.
 */
package com.drarivik.kbackup.define;

import android.os.Environment;

import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.PictureErrorReport;
import com.drarivik.kbackup.utils.StoragePathFinder;

import java.io.File;
import java.util.List;

public class PictureDirBase {
    public static final String backupDir;
    private static String storageRoot = null;

    /**
     * Uses the first path from StoragePathFinder, or the platform external storage directory when
     * none is found, and caches the answer until storageRoot is cleared.
     */
    public static String getStorageRoot() {
        if (storageRoot == null) {
            List<String> sdcards = new StoragePathFinder().getStoragePaths();
            if (sdcards == null || sdcards.isEmpty()) {
                storageRoot = Environment.getExternalStorageDirectory().getPath();
            } else {
                storageRoot = (String) sdcards.get(0);
            }
        }
        return storageRoot;
    }

    static {
        File file;
        boolean flag;
        String sdcard = getStorageRoot();
        String path = null;
        File file1 = new File(sdcard, "Pictures");
        // Tries the Pictures and pictures spellings on disk; the all-caps name is used without
        // checking that it exists.
        if (file1.exists() && file1.isDirectory()) {
            path = file1.getPath();
        } else {
            file = new File(sdcard, "pictures");
            if (file.exists() && file.isDirectory()) {
                path = file.getPath();
            } else {
                path = new File(sdcard, "PICTURES").getPath();
            }
        }
        String dirPath = path + File.separator + "CM_Backup";
        file = new File(dirPath);
        flag = true;
        // flag stays true if the folder already existed; otherwise it reflects whether mkdirs
        // managed to create it.
        if (!file.exists()) {
            file.mkdirs();
            flag = file.exists();
        }
        if (!flag) {
            boolean isOk = false;
            String path2 = AppInfoUtils.getExternalDataDir();
            File externalDir = new File(path2);
            externalDir.mkdirs();
            if (externalDir.exists()) {
                if (externalDir.isDirectory()) {
                    path = externalDir.getPath();
                    isOk = true;
                }
            }
            if (!isOk) {
                path2 = getStorageRoot();
                externalDir = new File(path2, "Android/data/" + AppInfoUtils.getPackageName() + "/files");
                externalDir.mkdirs();
                if (externalDir.exists()) {
                    if (externalDir.isDirectory()) {
                        path = externalDir.getPath();
                        isOk = true;
                    }
                }
                // If none of the three fallbacks produces a directory, path keeps the Pictures
                // location chosen above.
                if (!isOk) {
                    path2 = getStorageRoot();
                    externalDir = new File(path2, "DCIM");
                    externalDir.mkdirs();
                    if (externalDir.exists()) {
                        if (externalDir.isDirectory()) {
                            path = externalDir.getPath();
                        }
                    }
                }
            }
            path2 = path + File.separator + "CM_Backup";
            externalDir = new File(path2);
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
            // The error report does not stop initialisation; backupDir still takes this path.
            if (!externalDir.exists()) {
                PictureErrorReport.getInstance().setErrorCode("12593");
                PictureErrorReport.getInstance().setErrorInfo("create thumbnail dir failed, path: " + path2);
                PictureErrorReport.getInstance().report();
            }
            dirPath = path2;
        }
        backupDir = dirPath;
        // Cleared so that the storage root is looked up again on the next call
        storageRoot = null;
    }
}
