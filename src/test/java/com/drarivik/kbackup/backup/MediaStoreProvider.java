/*
 * A fake media provider that keeps four tables in an in-memory SQLite database. The `add` helpers
 * write a real zero-filled file of the given size, then insert a row pointing at it. Each content
 * call picks its table from the URI's path segments. `query` can also narrow to one row by a
 * numeric last segment. A test can hold video queries on the `videoScan` latch to stand in for a
 * slow media scan.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the system's media provider (authority "media") in tests: the images, videos,
 * audio and thumbnails tables that the app reads, kept in an in-memory SQLite database, one row
 * for each file a test writes under the external storage directory.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in `onCreate` and closed in `shutdown`; all rows live only as long as it stays open.
     */
    private SQLiteDatabase db;
    /** Reads of the videos wait here, for up to 20 seconds, as behind a slow media scan. */
    public volatile CountDownLatch videoScan = new CountDownLatch(0);

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        // `date_modified` holds seconds and `datetaken` holds milliseconds, as the `add` helpers
        // fill them.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, date_modified INTEGER, datetaken INTEGER, orientation INTEGER,"
                + " bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " resolution TEXT, title TEXT, mime_type TEXT, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " date_modified INTEGER, title TEXT, duration INTEGER, artist TEXT, album TEXT,"
                + " composer TEXT, year INTEGER, mime_type TEXT, is_music INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER,"
                + " video_id INTEGER, kind INTEGER)");
        return true;
    }

    /**
     * Thumbnails are checked first, so a URI with both "video" and "thumbnails" segments reads
     * thumbnails. Any URI matching none of the three falls to images.
     */
    private static String table(Uri uri) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return "thumbnails";
        }
        if (uri.getPathSegments().contains("audio")) {
            return "audio";
        }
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
        // Seconds times 1000, e.g. 1700 s gives 1,700,000 ms.
        values.put("datetaken", modifiedSeconds * 1000L);
        values.put("orientation", 0);
        // The bucket is the parent folder's name, e.g. "Camera" for ".../Camera/a.jpg".
        values.put("bucket_display_name", file.getParentFile().getName());
        return db.insert("images", null, values);
    }

    /**
     * Writes a video file and adds its row, with its thumbnail as the phone makes one; returns the
     * row id.
     */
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
        // The row id must exist before the thumbnail, because it names the thumbnail file and
        // fills `video_id`.
        long id = db.insert("video", null, values);
        // For row 3 this is "<folder>/.thumbnails/3.jpg"; the file always has 100 bytes.
        File thumbnail = new File(file.getParentFile(), ".thumbnails/" + id + ".jpg");
        write(thumbnail, 100);
        values.clear();
        values.put("_data", thumbnail.getPath());
        values.put("video_id", id);
        values.put("kind", 1);
        db.insert("thumbnails", null, values);
        return id;
    }

    /** Writes a song's file and adds its row to the audio table; returns the row id. */
    public long addSong(File file, int bytes, long modifiedSeconds, long durationMs, String artist) throws IOException {
        // Audio rows get no display name or bucket, since the audio table has no such columns.
        write(file, bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", bytes);
        values.put("date_modified", modifiedSeconds);
        values.put("title", file.getName());
        values.put("duration", durationMs);
        values.put("artist", artist);
        values.put("mime_type", "audio/mpeg");
        values.put("is_music", 1);
        return db.insert("audio", null, values);
    }

    private static void write(File file, int bytes) throws IOException {
        // Creates missing folders first so the stream can open the file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Writes `bytes` zero bytes; 0 leaves an empty file.
            out.write(new byte[bytes]);
        } finally {
            out.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // Only video reads wait. The latch starts at count 0, so nothing waits until a test
            // sets a latch with a higher count. After 20 seconds the query goes on even if the
            // latch was never released.
            if ("video".equals(table(uri))) {
                videoScan.await(20, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still runs the query.
            Thread.currentThread().interrupt();
        }
        // a one-item URI (.../images/media/7) names its row
        String id = uri.getLastPathSegment();
        // For ".../media/7" this adds "_id = ?" with "7", joined with AND to any selection the
        // caller gave.
        if (id != null && id.matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the request URI; a failed insert gives -1 as the id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the selection picks rows here; an id at the end of the URI is not read.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        // Closing the in-memory database drops every row.
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
