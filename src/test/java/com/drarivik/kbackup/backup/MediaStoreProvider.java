package com.drarivik.kbackup.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the system's media provider (authority "media") in tests: the images and videos
 * tables that the app reads, kept in an in-memory SQLite database, one row for each file a test
 * writes under the external storage directory.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, date_modified INTEGER, datetaken INTEGER, orientation INTEGER,"
                + " bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " resolution TEXT, title TEXT, mime_type TEXT, bucket_display_name TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    /** Writes a file of the given size (0 writes an empty one) and adds its row; returns the row id. */
    public long addImage(File file, int bytes, long modifiedSeconds) throws IOException {
        write(file, bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", bytes);
        values.put("_display_name", file.getName());
        values.put("date_modified", modifiedSeconds);
        values.put("datetaken", modifiedSeconds * 1000L);
        values.put("orientation", 0);
        values.put("bucket_display_name", file.getParentFile().getName());
        return db.insert("images", null, values);
    }

    /** Writes a video file and adds its row; returns the row id. */
    public long addVideo(File file, int bytes, long modifiedSeconds, long durationMs) throws IOException {
        write(file, bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", bytes);
        values.put("_display_name", file.getName());
        values.put("date_modified", modifiedSeconds);
        values.put("datetaken", modifiedSeconds * 1000L);
        values.put("duration", durationMs);
        values.put("resolution", "1280x720");
        values.put("title", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("bucket_display_name", file.getParentFile().getName());
        return db.insert("video", null, values);
    }

    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[bytes]);
        } finally {
            out.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
