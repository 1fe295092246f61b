/*
 * Lists the video extensions and path prefixes and derives a name for a video; the backup
 * directory comes from PictureDirBase.
 */
package com.drarivik.kbackup.define;

import android.text.TextUtils;

import com.drarivik.kbackup.aidl.Video;

public final class VideoDef extends PictureDirBase {
    public static final String[] videoExtensions = new String[]{"mp4", "3gp"};
    public static final String[] videoPathPrefixes = new String[]{"/data/data/", "/system/media/Pre-loaded/"};

    /**
     * Same fallback as PictureDirs.getPictureName: hash value, then parent name, then folder, and
     * otherwise an empty string.
     */
    public static String getVideoName(Video video) {
        String name = "";
        if (video == null) {
            return name;
        }
        name = video.getHashValue();
        if (TextUtils.isEmpty(name)) {
            name = video.getParentName();
        }
        if (TextUtils.isEmpty(name)) {
            name = video.getFolder();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

}
