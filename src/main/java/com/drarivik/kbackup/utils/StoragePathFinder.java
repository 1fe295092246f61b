/*
 * Lists the absolute root paths of mounted storage, each path at most once. getStoragePaths puts
 * the primary external storage first when it is mounted, then adds every mounted volume
 * StorageManager reports. getExternalSdCardPaths keeps only the removable ones. Both use
 * getVolumes and getMountedPath, and return an empty list rather than null.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.drarivik.kbackup.KBackupApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the roots of the mounted storages: the primary external storage first, then the other
 * mounted volumes the system reports.
 */
public final class StoragePathFinder {

    public ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        for (StorageVolume volume : getVolumes()) {
            String path = getMountedPath(volume);
            // Duplicates are found by exact string match, so the same root reported twice is
            // listed once.
            if (path != null && !paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public ArrayList<String> getSdCardPaths() {
        return getStoragePaths();
    }

    /**
     * Only the removable volumes, such as an external sd card.
     */
    public ArrayList<String> getExternalSdCardPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (StorageVolume volume : getVolumes()) {
            String path = getMountedPath(volume);
            if (path != null && volume.isRemovable() && !paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static List<StorageVolume> getVolumes() {
        Context context = KBackupApplication.mContext;
        // Until the application context is set, no volumes are reported and only the primary
        // storage can appear.
        if (context == null) {
            return new ArrayList<StorageVolume>();
        }
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) {
            return new ArrayList<StorageVolume>();
        }
        return manager.getStorageVolumes();
    }

    private static String getMountedPath(StorageVolume volume) {
        // Volumes in any other state, including read-only mounted, are left out.
        if (!Environment.MEDIA_MOUNTED.equals(volume.getState())) {
            return null;
        }
        // A mounted volume without a directory gives a null path and is skipped.
        File dir = volume.getDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }
}
