/*
 * Uploads crash files as zip archives through a process-wide singleton. upload() proceeds only on
 * an available Wi-Fi connection and starts a CrashUploadThread. mIsUploading is checked and set
 * under mLock, so overlapping calls start at most one thread. uploadCrashFiles groups files
 * sharing a name prefix and zips each group into one reused crash.zip in the CrashReporter dump
 * directory. It uploads that zip under a name built from prefix, tag, version code and time, and
 * has CrashReporter delete the group's files when the upload succeeds.
 */
package com.drarivik.kbackup;

import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.common.utils.ZipUtils;
import com.drarivik.kbackup.utils.ZipUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashUploader {

    private static CrashUploader sInstance = null;
    boolean mIsUploading = false;
    Object mLock = new Object();

    /**
     * Groups the crash files by name, zips every group and uploads the zip.
     */
    void uploadCrashFiles(File[] files, String namePrefix, String tag) {
        if (files == null) {
            return;
        }

        // Maps a group name to its files' paths joined by "*?*", which is split again below with
        // the regex [*][?][*].
        Map<String, String> groups = new HashMap<String, String>();
        for (File file : files) {
            String name = file.getName();
            // A name that splits on "__" into exactly two parts is grouped by the first part, so
            // "crash_ui_123__a.dmp" and "crash_ui_123__b.log" share "crash_ui_123". Any other name
            // forms its own group.
            String[] nameParts = name.split("__");
            if (nameParts != null && nameParts.length == 2) {
                name = nameParts[0];
            }
            if (groups.containsKey(name)) {
                groups.put(name, groups.get(name) + "*?*" + file.toString());
            } else {
                groups.put(name, file.toString());
            }
        }

        for (String key : groups.keySet()) {
            // The third '_'-separated field becomes the upload suffix when the group name has 3 or
            // 5 fields; otherwise the suffix is "0". "crash_ui_123" gives "123".
            String keyField = "0";
            String[] keyParts = key.split("_");
            if (keyParts != null) {
                if (3 == keyParts.length) {
                    keyField = keyParts[2];
                } else if (5 == keyParts.length) {
                    keyField = keyParts[2];
                }
            }
            // Exceptions are swallowed per group, so one failing group does not stop the rest.
            try {
                String paths = groups.get(key);
                if (paths != null) {
                    String[] pathArray = paths.split("[*][?][*]");
                    if (pathArray != null) {
                        File[] groupFiles = new File[pathArray.length];
                        for (int index = 0; index < pathArray.length; index++) {
                            groupFiles[index] = new File(pathArray[index]);
                        }
                        String zipPath = CrashReporter.getDumpDir();
                        String uploadName = namePrefix + keyField;
                        if (groupFiles.length != 0) {
                            File zipDir = new File(zipPath);
                            if (!zipDir.exists()) {
                                zipDir.mkdirs();
                            }
                            if (zipPath != null) {
                                zipPath = PathUtils.appendSeparator(zipPath) + "crash.zip";
                            }
                            if (zipPath != null) {
                                File zipFile = new File(zipPath);
                                // Deleted before zipping so a leftover archive from an earlier
                                // group is not reused, and deleted again after the upload whatever
                                // its result.
                                zipFile.delete();
                                if (ZipUtils.zipFiles(groupFiles, zipFile)) {
                                    String time = null;
                                    try {
                                        time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                    } catch (Exception e) {
                                    }
                                    // The name has the form <prefix><field>__<tag>__<version
                                    // code>__<yyyyMMdd_HHmmss>.zip.
                                    if (ZipUploader.uploadSample(uploadName + "__" + tag + "__"
                                            + AppInfoUtils.getVersionCode(KBackupApplication.getInstance()) + "__"
                                            + time + ".zip", zipFile)) {
                                        // Source files are deleted only when the upload reports
                                        // success; otherwise they stay on disk.
                                        CrashReporter.getInstance().deleteOldFiles(true, groupFiles);
                                    }
                                }
                                zipFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private CrashUploader() {
    }

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public synchronized static CrashUploader getInstance() {
        if (sInstance == null) {
            sInstance = new CrashUploader();
        }
        return sInstance;
    }

    public final void upload() {
        if (!NetworkUtils.isNetworkAvailable(KBackupApplication.getInstance())) {
            return;
        }
        if (!NetworkUtils.isWifi(KBackupApplication.getInstance())) {
            return;
        }

        synchronized (mLock) {
            if (mIsUploading) {
                return;
            }

            mIsUploading = true;
        }

        CrashUploadThread uploadThread = new CrashUploadThread(this);
        uploadThread.start();
    }

}
