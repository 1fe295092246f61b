package com.drarivik.kbackup.define;

/**
 * Fixed file paths below the directories of BackupPaths.
 */
public final class PathConstants {
    /**
     * Every downloaded MMS attachment archive lands here before it is unpacked, so it is read
     * once right after each download. Set by BackupPaths.initPaths.
     */
    public static String MMS_TEMP_FILE = "";

    private PathConstants() {
    }
}
