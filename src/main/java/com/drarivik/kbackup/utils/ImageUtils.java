package com.drarivik.kbackup.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

/**
 * Icons and the size of the pictures on the device.
 */
public final class ImageUtils {

    public static Drawable getAppIcon(String packageName) {
        return PackageUtils.getAppIcon(packageName);
    }

    /**
     * Bytes of all pictures the media store knows of; 0 when it cannot be read.
     */
    public static long getImageSize(Context context) {
        long total = 0L;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.SIZE}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getLong(0);
            }
        } catch (Exception e) {
            total = 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }
}
