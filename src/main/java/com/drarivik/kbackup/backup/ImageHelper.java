/*
 * Each static method runs one query, delete or sum against the external images table of the media
 * store, using the file path or row id. Any exception is caught and turned into a fallback value
 * (false, 0, null or an empty list), so a caller cannot tell a failure from a lack of matches.
 * Each method that opens a cursor closes it in its finally block through closeQuietly.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and updates of the pictures in the system media store.
 */
public final class ImageHelper {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static boolean existsByPath(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
            // A null cursor counts as no match, and the row count alone decides the result.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Removes the media store row of the file; the file itself is left alone.
     */
    public static int deleteByPath(Context context, String path) {
        try {
            // Returns the number of rows removed; 0 means either no match or an exception.
            return context.getContentResolver().delete(IMAGES, MediaStore.Images.Media.DATA + " = ?",
                    new String[]{path});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The file of the media store row with this id, or null.
     */
    public static String getPathById(Context context, long id) {
        Cursor cursor = null;
        try {
            // The id is passed as a string selection argument and matched against _ID.
            cursor = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, even if more rows match.
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * The files of one bucket (folder name) that lie under dirPath.
     */
    public static List<String> getPathsByBucket(Context context, String dirPath, String bucketName) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // DATA is matched as a prefix through LIKE, so a dirPath of /sdcard/Pic also matches
            // rows under /sdcard/Pictures whose bucket name is equal, and any % or _ in dirPath
            // acts as a wildcard.
            cursor = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? AND " + MediaStore.Images.Media.DATA + " LIKE ?",
                    new String[]{bucketName, dirPath + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // The list is cleared so that a failure partway through returns an empty list rather
            // than a partial one.
            paths.clear();
        } finally {
            closeQuietly(cursor);
        }
        return paths;
    }

    public static int getTotalCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media._ID}, null, null, null);
            // The count is the number of rows in the cursor; a null cursor gives 0.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            closeQuietly(cursor);
        }
    }

    public static long getTotalSize(Context context) {
        long total = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media.SIZE}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // The SIZE column of each row is added to a long running total.
                total += cursor.getLong(0);
            }
        } catch (Exception e) {
            // Any partial sum is discarded on failure: if three rows of 100 bytes were added and
            // the fourth read throws, the result is 0, not 300.
            return 0;
        } finally {
            closeQuietly(cursor);
        }
        return total;
    }

    /**
     * A close that accepts null, used in the finally block of each query method.
     */
    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
