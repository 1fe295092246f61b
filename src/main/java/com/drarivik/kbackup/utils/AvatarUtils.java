package com.drarivik.kbackup.utils;

import android.text.TextUtils;

import com.drarivik.kbackup.define.FacePhotoPath;

import java.io.File;

/**
 * The account avatar the engine downloads into FacePhotoPath.facePhotoPath.
 */
public final class AvatarUtils {

    private AvatarUtils() {
    }

    /**
     * True when the account has an avatar url and its picture is already downloaded.
     */
    public static boolean isAvatarCached(String url) {
        return !TextUtils.isEmpty(url) && new File(FacePhotoPath.facePhotoPath).isFile();
    }
}
