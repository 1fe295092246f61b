/*
 * Creates the musics table under version 6 when it does not exist, with _id as integer primary
 * key. It holds per-track metadata (album, artist, duration, genre, title, year), file path and
 * size, md5 and server-side name and key, and backup and restore check flags.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class MusicsTableUpgrade implements UpgradeStep<Music> {
    @Override
    public final int getVersion() {
        return 6;
    }

    @Override
    public final void upgrade(BaseDao<Music> dao, SQLiteDatabase db) {
        // An existing musics table is not inspected, so this step never adds or alters columns on
        // it.
        if(!BaseDao.tableExists(db, "musics")) {
            final String sql = new StringBuilder()
            .append("CREATE TABLE musics(")
            .append("album TEXT,")
            .append("artist TEXT,")
            .append("backup_check INT,")
            .append("category INT,")
            .append("composer TEXT,")
            .append("create_time LONG,")
            .append("duration INT,")
            .append("genre TEXT,")
            .append("_id INTEGER PRIMARY KEY,")
            .append("md5 TEXT,")
            .append("modified_time LONG,")
            .append("name TEXT,")
            .append("package_name TEXT,")
            .append("parent_path TEXT,")
            .append("path TEXT,")
            .append("restore_check INT,")
            .append("server_name TEXT,")
            .append("server_unique_key TEXT,")
            .append("size LONG,")
            .append("status INT,")
            .append("system_id LONG,")
            .append("title TEXT,")
            .append("unique_key TEXT,")
            .append("year INT")
            .append(")")
            .toString();
            // An SQL error is not caught and propagates out of upgrade.
            db.execSQL(sql);
        }
    }
}
