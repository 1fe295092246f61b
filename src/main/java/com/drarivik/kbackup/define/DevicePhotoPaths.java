/*
 * Holds three image file paths inside the app's files directory, computed once at class load, so
 * AppContextHolder.context must be set before first access.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.AppContextHolder;

public final class DevicePhotoPaths {
    public static final String devicePhotoPath = (AppContextHolder.context.getFilesDir().getPath() + "/device.jpg");
    public static final String deviceS3PhotoPath = (AppContextHolder.context.getFilesDir().getPath() + "/device_s3.jpg");
    public static final String deviceWallPaperPath = (AppContextHolder.context.getFilesDir().getPath() + "/device_wall_paper.jpg");
}
