/*
 * Reads the tracks the external media store flags as music, through the context's content
 * resolver. Each query method opens a cursor, reads its rows and closes the cursor in finally.
 * None of them throws: a failure yields an empty set, an empty list or -1. getMusicList builds one
 * Music per row and uses getFileName to name it. The class keeps no state between calls.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarivik.kbackup.aidl.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries of the audio files in the system media store.
 */
public final class MusicHelper {

    /**
     * The files of every music track the media store knows of.
     */
    public static Set<String> getMusicPathSet(Context context) {
        Set<String> paths = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            // A null cursor skips the loop, so the result is an empty set.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null DATA value are skipped, and repeated paths collapse in the set.
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // Any exception drops the paths already gathered, so the caller gets either every path
            // or none.
            paths.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * The media store id of the track stored at path, or -1.
     */
    public static long getMusicIdByPath(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                    new String[]{path}, null);
            // When several rows share the path, only the first row's id is returned.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1L;
        } catch (Exception e) {
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Every music track of the media store, with its id, file, folder, size, dates and tags.
     */
    public static List<Music> getMusicList(Context context) {
        List<Music> list = new ArrayList<Music>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.YEAR},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the id, 1 the path and so on up
                // to 9, the year. Rows without a path are skipped.
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                Music music = new Music();
                music.setSystemId(cursor.getLong(0));
                music.setPath2(path);
                music.setName(getFileName(path));
                String parent = new File(path).getParent();
                // The hash holds the parent folder with a trailing slash, so "/sdcard/Music/a.mp3"
                // gives "/sdcard/Music/". A path with no parent gives "/".
                music.setHash(parent == null ? "/" : parent + "/");
                music.setSize2(cursor.getLong(2));
                // DATE_MODIFIED is in seconds and is stored here in milliseconds, so 1600000000
                // becomes 1600000000000.
                music.setModifiedTime(cursor.getLong(3) * 1000L);
                music.setTitle(cursor.getString(4));
                music.setDuration(cursor.getInt(5));
                music.setArtist(cursor.getString(6));
                music.setAlbum(cursor.getString(7));
                music.setComposer(cursor.getString(8));
                music.setYear(cursor.getInt(9));
                list.add(music);
            }
        } catch (Exception e) {
            // An exception part way through empties the list instead of returning the tracks read
            // so far.
            list.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The last part of a path.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // For "a/b.mp3" this returns "b.mp3". A path with no separator is returned whole, and a
        // trailing separator gives "".
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }
}
