/*
 * Computes and stores, in static fields, every file and database path the backup code uses once
 * initPaths is called. The root and backup directories follow BackupPathManager's current path.
 * Avatars, MMS, alarms, bookmarks and error files go under the app's files directory, while the
 * zip archives and temp directory go under its cache directory. Each data store gets a database
 * path from the context. Until initPaths runs, every path field holds an empty string.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.utils.BackupPathManager;

import java.io.File;

public final class BackupPaths {
    public static String tag = "LB_Backup";
    public static String rootDir = "";
    public static String backupDir = "";
    public static String avatarDir = "";
    public static String mmsDir = "";
    public static String alarmDir = "";
    public static String bookMarkDir = "";
    public static String callLogDbPath = "";
    public static String smsDbPath = "";
    public static String contactsDbPath = "";
    public static String callLogCloudPath = "";
    public static String smsCloudPath = "";
    public static String contactsCloudPath = "";
    public static String smsZipPath = "";
    public static String contactsZipPath = "";
    public static String callLogZipPath = "";
    public static String tmpDir = "";
    public static String errorDir = "";
    public static String dictionaryDbPath = "";
    public static String dictionaryCloudPath = "";
    public static String browserDbPath = "";
    public static String browserCloudPath = "";
    public static String alarmClockDbPath = "";
    public static String alarmClockCloudPath = "";
    public static String calendarDbPath = "";
    public static String calendarCloudPath = "";

    /**
     * Must run after KBackupApplication.mContext is set, and again whenever the BackupPathManager
     * path changes, since every field is recomputed from scratch. For a current path of
     * /sdcard/KB, rootDir becomes /sdcard/KB/ and backupDir becomes /sdcard/KB/Backup/.
     */
    public static void initPaths() {
        rootDir = BackupPathManager.getInstance().getCurrentPath() + "/";
        backupDir = rootDir + "Backup/";
        String dirFiles = "";
        File fileFile = KBackupApplication.mContext.getFilesDir();
        // When the context reports no files directory, falls back to /data/data/<package>/files
        // and creates only that last level with mkdir; the cache directory below is handled the
        // same way.
        if (fileFile == null) {
            dirFiles = getDataDirPrefix() + "files";
            File f = new File(dirFiles);
            f.mkdir();
        } else {
            dirFiles = fileFile.getAbsolutePath();
        }
        String dirCache = "";
        File cacheFile = KBackupApplication.mContext.getCacheDir();
        if (cacheFile == null) {
            dirCache = getDataDirPrefix() + "cache";
            File f = new File(dirCache);
            f.mkdir();
        } else {
            dirCache = cacheFile.getAbsolutePath();
        }
        avatarDir = dirFiles + "/Avatar";
        ensureDirectory(avatarDir);
        mmsDir = dirFiles + "/MMS";
        ensureDirectory(mmsDir);
        // Sets a field of another class: the MMS temp zip path in PathConstants is assigned here,
        // so it only holds this value after this call.
        PathConstants.MMS_TEMP_FILE = mmsDir + "/tmp.zip";
        alarmDir = dirFiles + "/Alarm";
        ensureDirectory(alarmDir);
        bookMarkDir = dirFiles + "/BookMark";
        ensureDirectory(bookMarkDir);
        callLogDbPath = getDatabasePath("calllog");
        smsDbPath = getDatabasePath("sms");
        contactsDbPath = getDatabasePath("contacts");
        callLogCloudPath = getDatabasePath("calllogCloud");
        smsCloudPath = getDatabasePath("smsCloud");
        contactsCloudPath = getDatabasePath("contactsCloud");
        smsZipPath = dirCache + "/sms.zip";
        contactsZipPath = dirCache + "/contacts.zip";
        callLogZipPath = dirCache + "/calllog.zip";
        // tmpDir and errorDir are only computed; unlike the files-directory subfolders above,
        // nothing here creates them.
        tmpDir = dirCache + "/tmp";
        errorDir = dirFiles + "/error";
        dictionaryDbPath = getDatabasePath("dictionary");
        dictionaryCloudPath = getDatabasePath("dictionaryCloud");
        browserDbPath = getDatabasePath("browser");
        browserCloudPath = getDatabasePath("browserCloud");
        alarmClockDbPath = getDatabasePath("alarmclock");
        alarmClockCloudPath = getDatabasePath("alarmclockCloud");
        calendarDbPath = getDatabasePath("calendar");
        calendarCloudPath = getDatabasePath("calendarCloud");
    }

    private static void ensureDirectory(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Ends with a slash so callers can append a bare name such as files or databases/.
     */
    private static String getDataDirPrefix() {
        String path = "/data/data/" + AppInfoUtils.getPackageName();
        return path + "/";
    }

    /**
     * Returns the context's path for the named database. If the context gives null, it builds
     * /data/data/<package>/databases/<name> and creates only the databases directory, not the
     * file.
     */
    private static String getDatabasePath(String name) {
        String fullPath = "";
        File databasePath = KBackupApplication.mContext.getDatabasePath(name);
        if (databasePath == null) {
            String databasePath3 = getDataDirPrefix() + "databases/";
            File d3 = new File(databasePath3);
            d3.mkdir();
            return databasePath3 + name;
        }
        fullPath = databasePath.getAbsolutePath();
        return fullPath;
    }
}
