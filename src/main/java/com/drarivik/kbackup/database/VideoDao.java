/*
 * Keeps a local SQLite table of video records, maps VideoDbItem objects to columns and back, and
 * tracks each row's location value (1, 2 or 3) alongside its checked flags. Rows come in one at a
 * time through toContentValues or in bulk through insertAll, and both readRow and fromCursor
 * rebuild items with toVideoItem. The update methods move rows between location values:
 * markLocalByIds and resetLocations change 3 to 1, while countWhere2 and queryCountAndSize change
 * 3 to 2 after deleting the matching rows at 1. The query methods page through and count rows by
 * location.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.VideoDbItem;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.VideoTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoDao extends BaseTable {
    /**
     * Set once by getInstance and then reused, whatever context later callers pass in.
     */
    private static VideoDao instance;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing first callers from each building an instance.
     */
    public static VideoDao getInstance(final Context context) {
        if (instance == null) {
            synchronized (VideoDao.class) {
                if (instance == null) {
                    instance = new VideoDao(context);
                }
            }
        }
        return instance;
    }

    public VideoDao(final Context context) {
        super("video", context, BackupSchema.getInstance());
        this.addUpgradeStep(VideoTable.class);
    }

    @Override
    protected final Map<String, String> getColumns() {
        // Declares 26 columns as name to SQL type. Only _id is a primary key, so key, path, md5
        // and cloud_unique_key can repeat across rows.
        Map<String, String> keyval = new HashMap<String, String>();
        keyval.put("_id", "INTEGER PRIMARY KEY");
        keyval.put("key", "TEXT");
        keyval.put("_size", "LONG");
        keyval.put("location", "INT");
        keyval.put("_group", "TEXT");
        keyval.put("backup_ignore", "INT");
        keyval.put("backup_checked", "INT");
        keyval.put("restore_ignore", "INT");
        keyval.put("restore_checked", "INT");
        keyval.put("_delete", "INT");
        keyval.put("name", "TEXT");
        keyval.put("cloud_name", "TEXT");
        keyval.put("cloud_unique_key", "TEXT");
        keyval.put("cloud_dir", "TEXT");
        keyval.put("package_name", "TEXT");
        keyval.put("md5", "TEXT");
        keyval.put("path", "TEXT");
        keyval.put("modified_time", "LONG");
        keyval.put("sys_id", "LONG");
        keyval.put("title", "TEXT");
        keyval.put("resolution", "TEXT");
        keyval.put("duration", "LONG");
        keyval.put("date_taken", "LONG");
        keyval.put("bucket_display_name", "TEXT");
        keyval.put("mime_type", "TEXT");
        keyval.put("thumb_md5", "TEXT");

        return keyval;
    }

    @Override
    protected final ContentValues toContentValues(CloudItem aItem) {
        // The cast means any CloudItem other than a VideoDbItem throws ClassCastException. _id is
        // left out so SQLite assigns it. Several columns store fields under other names: _group
        // repeats getKey, backup_ignore holds the progress, backup_checked the done value,
        // restore_ignore the total, restore_checked the error code, _delete the flags and
        // thumb_md5 the unique token. toVideoItem reads each of these back into the same field.
        VideoDbItem item = (VideoDbItem) aItem;
        ContentValues values = new ContentValues();
        values.put("key", item.getKey());
        values.put("location", item.getState());
        values.put("_size", item.getSize());
        values.put("_group", item.getKey());
        values.put("backup_ignore", item.getProgress());
        values.put("backup_checked", item.getDone());
        values.put("restore_ignore", item.getTotal());
        values.put("restore_checked", item.getErrorCode());
        values.put("_delete", item.getFlags());
        values.put("name", item.getName11());
        values.put("cloud_name", item.getCloudName());
        values.put("package_name", item.getPackageName());
        values.put("cloud_dir", item.getCloudDir());
        values.put("md5", item.getMd5());
        values.put("path", item.getPath());
        values.put("sys_id", item.getSystemId());
        values.put("modified_time", item.getModifiedTime());
        values.put("cloud_unique_key", item.getCloudUniqueKey());
        values.put("date_taken", item.getDateTaken());
        values.put("duration", item.getDuration());
        values.put("title", item.getTitle());
        values.put("resolution", item.getResolution());
        values.put("bucket_display_name", item.getBucketDisplayName());
        values.put("mime_type", item.getMimeType());
        values.put("thumb_md5", item.getUniqueToken());
        return values;
    }

    @Override
    protected final CloudItem fromCursor(final Cursor cursor) {
        return toVideoItem(cursor);
    }

    /**
     * The cursor must already sit on a row. Every column up to backup_ignore is looked up with
     * getColumnIndexOrThrow, so a projection missing any of them throws IllegalArgumentException;
     * restore_checked, restore_ignore and _delete use getColumnIndex instead.
     */
    private static VideoDbItem toVideoItem(final Cursor cursor) {
        VideoDbItem item = new VideoDbItem();
        item.setName9(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        item.setCloudName(cursor.getString(cursor.getColumnIndexOrThrow("cloud_name")));
        item.setCloudDir(cursor.getString(cursor.getColumnIndexOrThrow("cloud_dir")));
        item.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        item.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
        item.setCloudUniqueKey(cursor.getString(cursor.getColumnIndexOrThrow("cloud_unique_key")));
        item.setSystemId(cursor.getLong(cursor.getColumnIndexOrThrow("sys_id")));
        item.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow("modified_time")));
        item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
        item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        item.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("date_taken")));
        item.setResolution(cursor.getString(cursor.getColumnIndexOrThrow("resolution")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setBucketDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")));
        item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        item.setUniqueToken(cursor.getString(cursor.getColumnIndexOrThrow("thumb_md5")));

        // _id becomes the item's cloud id, and the id-list methods further down match their
        // arguments against this column.
        item.setCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
        item.setState(cursor.getInt(cursor.getColumnIndexOrThrow("location")));
        // key is set twice, and the later value from _group wins. toContentValues and insertAll
        // both write key and _group from getKey, so for rows they create the two values agree.
        item.setKey(cursor.getString(cursor.getColumnIndexOrThrow("_group")));
        item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
        item.setDone(cursor.getInt(cursor.getColumnIndexOrThrow("backup_checked")));
        item.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("backup_ignore")));
        item.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
        item.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
        item.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
        return item;
    }

    @Override
    protected final Object readRow(Cursor cursor, int position) {
        return VideoDao.toVideoItem(cursor);
    }

    /**
     * Holds only key, name, path and the media metadata columns. updateSysIds and updateByKeys use
     * it, so those updates leave location, the checked flags, md5, package_name and the cloud
     * columns unchanged.
     */
    private static ContentValues toCompactValues(final VideoDbItem item) {
        final ContentValues values = new ContentValues();
        values.put("key", item.getKey());
        values.put("_size", item.getSize());
        values.put("name", item.getName11());
        values.put("path", item.getPath());
        values.put("sys_id", item.getSystemId());
        values.put("modified_time", item.getModifiedTime());
        values.put("date_taken", item.getDateTaken());
        values.put("duration", item.getDuration());
        values.put("title", item.getTitle());
        values.put("resolution", item.getResolution());
        values.put("bucket_display_name", item.getBucketDisplayName());
        values.put("mime_type", item.getMimeType());
        return values;
    }

    /**
     * Collects the distinct positive sys_id values across all rows. Rows with 0, the rows
     * getUnsynced returns, are skipped. On any failure the set gathered so far is returned, and
     * finally still closes the cursor.
     */
    public final Set<Long> keysRemote() {
        Cursor cursor = null;
        Set<Long> keys = new HashSet<Long>();
        try {
            final String[] cols = {
                    "sys_id"
            };
            cursor = query2(cols, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Index 0 is sys_id, the only projected column.
                    long key = cursor.getLong(0);
                    if (key > 0) {
                        keys.add(key);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * Returns rows whose sys_id is 0, which covers rows that countWhere2 or queryCountAndSize
     * moved to location 2.
     */
    public final List<VideoDbItem> getUnsynced() {
        return queryList(COLUMNS_ALL, "sys_id=0",
                null, null);
    }

    /**
     * Inserts every item inside one transaction and reuses one compiled statement for every row. A
     * null or empty list returns before the database is touched.
     */
    public final void insertAll(final List<VideoDbItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        // The order of this column list fixes the bind indexes 1 to 25 used below, so adding or
        // moving a column means renumbering every bind. _id is omitted so SQLite assigns it.
        final StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO video(")
                .append("name").append(",cloud_dir").append(",package_name")
                .append(",md5").append(",path")
                .append(",cloud_unique_key").append(",sys_id")
                .append(",modified_time").append(",title")
                .append(",resolution").append(",duration")
                .append(",date_taken").append(",bucket_display_name")
                .append(",key").append(",location")
                .append(",_group").append(",backup_ignore")
                .append(",restore_ignore").append(",backup_checked")
                .append(",restore_checked").append(",_delete")
                .append(",_size").append(",cloud_name")
                .append(",mime_type").append(",thumb_md5")
                .append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        final String statement = sql.toString();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            SQLiteStatement insert = db.compileStatement(statement);
            // If any row throws, setTransactionSuccessful is skipped, and endTransaction in
            // finally rolls back every row inserted by this call.
            db.beginTransaction();
            for (VideoDbItem item : items) {
                // Null strings are bound as empty strings because SQLiteStatement.bindString
                // rejects null. Rows inserted here therefore hold "" where toContentValues would
                // store NULL.
                insert.bindString(1, item.getName() == null ? "" : item.getName());
                insert.bindString(2, item.getCloudDir() == null ? "" : item.getCloudDir());
                insert.bindString(3, item.getPackageName() == null ? "" : item.getPackageName());
                insert.bindString(4, item.getMd5() == null ? "" : item.getMd5());
                insert.bindString(5, item.getPath() == null ? "" : item.getPath());
                insert.bindString(6, item.getCloudUniqueKey() == null ? "" : item.getCloudUniqueKey());
                insert.bindLong(7, item.getSystemId());
                insert.bindLong(8, item.getModifiedTime());
                insert.bindString(9, item.getTitle() == null ? "" : item.getTitle());
                insert.bindString(10, item.getResolution() == null ? "" : item.getResolution());
                insert.bindLong(11, item.getDuration());
                insert.bindLong(12, item.getDateTaken());
                insert.bindString(13, item.getBucketDisplayName() == null ? "" : item.getBucketDisplayName());
                insert.bindString(14, item.getKey() == null ? "" : item.getKey());
                insert.bindLong(15, item.getState());
                insert.bindString(16, item.getKey() == null ? "" : item.getKey());
                insert.bindLong(17, item.getProgress());
                insert.bindLong(18, item.getTotal());
                insert.bindLong(19, item.getDone());
                insert.bindLong(20, item.getErrorCode());
                insert.bindLong(21, item.getFlags());
                insert.bindLong(22, item.getSize());
                insert.bindString(23, item.getCloudName() == null ? "" : item.getCloudName());
                insert.bindString(24, item.getMimeType() == null ? "" : item.getMimeType());
                insert.bindString(25, item.getUniqueToken() == null ? "" : item.getUniqueToken());

                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each item, updates the compact columns of rows whose sys_id equals the item's system id.
     * Each update runs on its own with no shared transaction, and the long is concatenated
     * straight into the SQL. An item whose id is 0 matches every row that getUnsynced would
     * return.
     */
    public final void updateSysIds(final List<VideoDbItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (VideoDbItem item : list) {
            final String where = "sys_id = "
                    + item.getSystemId();
            final ContentValues values = toCompactValues(item);
            update2(values, where, null);
        }
    }

    /**
     * Works like updateSysIds but matches rows by the key column with a bound argument, so every
     * row sharing that key gets the same values.
     */
    public final void updateByKeys(final List<VideoDbItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (VideoDbItem item : list) {
            final String where = "key = ?";
            final ContentValues values = toCompactValues(item);
            update2(values, where, new String[] {
                    item.getKey()
            });
        }
    }

    /**
     * Refreshes metadata and cloud columns of rows matched by key, clears both checked flags and
     * sets location to 3; markLocalByIds and resetLocations later turn 3 back into 1. key, name,
     * path, md5 and sys_id are left as they were.
     */
    public final void updateLocalCopies(final List<VideoDbItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (VideoDbItem item : list) {
            final String where = "key = ?";
            final ContentValues values = new ContentValues();
            values.put("_size", item.getSize());
            values.put("package_name", item.getPackageName());
            values.put("cloud_dir", item.getCloudDir());
            values.put("modified_time", item.getModifiedTime());
            values.put("date_taken", item.getDateTaken());
            values.put("duration", item.getDuration());
            values.put("title", item.getTitle());
            values.put("resolution", item.getResolution());
            values.put("bucket_display_name", item.getBucketDisplayName());
            values.put("mime_type", item.getMimeType());
            values.put("cloud_unique_key", item.getCloudUniqueKey());
            values.put("cloud_name", item.getCloudName());
            values.put("thumb_md5", item.getUniqueToken());
            values.put("backup_checked", 0);
            values.put("restore_checked", 0);
            values.put("location", 3);
            update2(values, where, new String[] {
                    item.getKey()
            });
        }
    }

    /**
     * Matches rows by md5 and rewrites key from cloudUniqueKey, name from cloudName and path from
     * the key argument, then sets location to 3 with both checked flags cleared. An empty key is
     * only logged; the update still runs and writes that value into path.
     */
    public final void updateAfterRestore(final String md5, final String key, final String cloudName,
            final String cloudUniqueKey) {
        final ContentValues values = new ContentValues();
        values.put("key", cloudUniqueKey);
        values.put("name", cloudName);
        values.put("path", key);
        values.put("backup_checked", 0);
        values.put("restore_checked", 0);
        values.put("location", 3);

        if (TextUtils.isEmpty(key)) {
            KLog.error(KLogFeature.backup, "updateCloudAfterRestore " + key + "  " + cloudUniqueKey);
        }

        final String where = "md5=?";
        final String[] wargs = new String[] {
                md5
        };
        this.update2(values, where, wargs);
    }

    public final void markLocalByIds(final List<Long> ids) {
        // rows present on both sides become local-only again
        if (ids == null || ids.size() == 0) {
            return;
        }
        // The _id condition built from the list is narrowed to location 3, so listed rows at any
        // other location stay untouched; each matching row goes to location 1 with backup_checked
        // cleared.
        String whereClause = BaseDao.inIterableFlag("_id", true, ids) +
                " AND location = 3";
        ContentValues values = new ContentValues();
        values.put("backup_checked", 0);
        values.put("location", 1);
        this.update2(values, whereClause, null);
    }

    public final void deleteCloudOnlyByIds(final List<Long> remoteKeys) {
        if (remoteKeys == null || remoteKeys.size() == 0) {
            return;
        }
        // Only rows at location 2 are deleted; listed ids whose rows sit at 1 or 3 survive.
        final String whereClause = BaseDao.inIterableFlag("_id", true, remoteKeys)
                + " AND location = 2";
        this.deleteWhere(whereClause, (String[]) null);
    }

    /**
     * Writes md5, cloud_unique_key and cloud_name to every row with the video's key. thumb_md5 is
     * overwritten only when the new token is non-empty, so an existing token is kept otherwise.
     */
    public final void updateCloudInfo(final VideoDbItem video) {
        if (video == null) {
            return;
        }
        final String where = "key = ?";
        final ContentValues values = new ContentValues();
        values.put("md5", video.getMd5());
        values.put("cloud_unique_key", video.getCloudUniqueKey());
        values.put("cloud_name", video.getCloudName());
        if (!TextUtils.isEmpty(video.getUniqueToken())) {
            values.put("thumb_md5", video.getUniqueToken());
        }
        this.update2(values, where, new String[] {
                video.getKey()
        });
    }

    public final List<VideoDbItem> queryByLocation(final int location, final boolean exclude, final int pageIndex,
            final int pageSize) {
        // Only locations 1, 2, 3 and 100 are served; any other value returns an empty list without
        // querying. For 100 no location test is added, so the where text stays empty.
        if (location == 1 || location == 2
                || location == 3 || location == 100) {// 全部文件
                                                      // 100
            StringBuilder where = new StringBuilder();
            if (location != 100) {
                where.append("location");
                // exclude turns the test into an inequality; for example, location 2 with exclude
                // gives "location != 2", which matches rows at 1 and 3.
                if (exclude) {
                    where.append(" != ");
                } else {
                    where.append(" = ");
                }
                where.append(location);
            }

            StringBuilder limit = new StringBuilder();
            // The limit text uses SQLite's "offset,count" form, so pageIndex is a row offset
            // rather than a page number. For example, pageIndex 40 and pageSize 20 give "40,20",
            // which is rows 41 to 60. A negative index or a size of 0 or less leaves the text
            // empty.
            if (pageIndex >= 0 && pageSize > 0) {
                limit.append(pageIndex).append(",").append(pageSize);
            }
            return queryListLimited(VideoDao.COLUMNS_ALL, where.toString(), null,
                    "date_taken DESC ", limit.toString());
        }
        return new ArrayList<VideoDbItem>();
    }

    public final void deleteByKeys(final List<String> keys) {
        // No null or empty check is made here; the list goes to inIterableFlag as it is.
        final String whereClause = BaseDao.inIterableFlag("key", true, keys);
        this.deleteWhere(whereClause, (String[]) null);
    }

    /**
     * For one key, deletes its rows at location 1, then moves its rows at 3 to 2 with sys_id reset
     * to 0, restore_checked 1 and backup_checked 0. The two statements target different locations
     * and run without a shared transaction.
     */
    public final void countWhere2(final String id) {
        String where = "key=? AND location=?";
        String[] args = new String[] {
                id, String.valueOf(1)
        };
        deleteWhere(where, args);

        ContentValues newValues = new ContentValues();
        newValues.put("sys_id", 0);
        newValues.put("restore_checked", 1);
        newValues.put("backup_checked", 0);
        newValues.put("location", 2);
        String where1 = "key=? AND location=?";
        String[] args1 = new String[] {
                id, String.valueOf(3)
        };
        update2(newValues, where1, args1);
    }


    public final void queryCountAndSize(final String path) {
        // Same transition as countWhere2, but rows are matched by path instead of key.
        String where = "path=? AND location=?";
        String[] args = new String[] {
                path, String.valueOf(1)
        };
        deleteWhere(where, args);

        ContentValues newValues = new ContentValues();
        newValues.put("sys_id", 0);
        newValues.put("restore_checked", 1);
        newValues.put("backup_checked", 0);
        newValues.put("location", 2);
        String where1 = "path=? AND location=?";
        String[] args1 = new String[] {
                path, String.valueOf(3)
        };
        update2(newValues, where1, args1);
    }

    /**
     * Moves every row at location 3 to location 1 with backup_checked 1 and restore_checked 0,
     * then deletes every row at location 2. The two statements touch disjoint rows, so afterwards
     * no row is left at 2 or 3.
     */
    public final void resetLocations() {
        ContentValues values = new ContentValues();
        values.put("restore_checked", 0);
        values.put("backup_checked", 1);
        values.put("location", 1);
        String where1 = "location=?";
        String[] args1 = new String[] {
                String.valueOf(3)
        };
        this.update2(values, where1, args1);

        String where = "location=?";
        String[] args = new String[] {
                String.valueOf(2)
        };
        deleteWhere(where, args);
    }

    public final void deleteByCloudUniqueKeys(final List<String> keys) {
        // Works like deleteByKeys but matches the cloud_unique_key column, again with no check on
        // the list.
        String whereClause = BaseDao.inIterableFlag("cloud_unique_key", true, keys);
        deleteWhere(whereClause, (String[]) null);
    }

    public final List<VideoDbItem> getByKey(final String key) {
        // Returns a list because key is not unique in the schema, so several rows can match one
        // value.
        final StringBuilder where = new StringBuilder();
        where.append("key = ?");
        return queryListLimited(VideoDao.COLUMNS_ALL, where.toString(), new String[] {
                key
        }, null, null);
    }

    public final List<VideoDbItem> getByCloudUniqueKey(final String key) {
        final StringBuilder where = new StringBuilder();
        where.append("cloud_unique_key = ?");
        return queryListLimited(VideoDao.COLUMNS_ALL, where.toString(), new String[] {
                key
        }, null, null);
    }

    public final List<VideoDbItem> getByIds(List<Long> ids) {
        final String whereClause = BaseDao.inIterableFlag("_id", true, ids);
        return queryList(COLUMNS_ALL, whereClause, null, null);
    }

    /**
     * Returns null rather than an empty list for a null or empty array, and also when the query
     * throws, because the exception is swallowed and list keeps its initial null.
     */
    public final List<VideoDbItem> queryByIds(final String[] selectedIds) {
        List<VideoDbItem> list = null;
        if (selectedIds == null || selectedIds.length == 0) {
            return list;
        }
        Cursor cursor = null;

        try {
            final String where = inStringsQuoted("_id", selectedIds);
            final String tableName = getTableName();
            // Raw SQL with no bind arguments: the ids reach the query only through the text that
            // inStringsQuoted builds.
            final String sql = "select * from " + tableName + " where "
                    + where;
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery(sql, null);
            list = toList(cursor);
        } catch (Exception localException) {
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Sets the row with this key to location 2 through the parent's updateLocation.
     */
    public final void markCloudOnly(final String key) {
        super.updateLocation(key, 2, false);
    }

    public final int countLocal() {
        StringBuffer whereClause = new StringBuffer();
        // Each count method passes countWhere a bare condition such as "location=1" with no where
        // keyword.
        whereClause.append("location").append("=").append(1);
        return this.countWhere(whereClause.toString());
    }

    public final int countCloudOnly() {
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("location").append("=").append(2);
        return this.countWhere(whereClause.toString());
    }

    public final int countRestored() {
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("location").append("=").append(3);
        return this.countWhere(whereClause.toString());
    }

    public final int countCloudOrRestored() {
        StringBuffer whereClause = new StringBuffer();
        // Builds "location=2 or location=3"; no parentheses are needed because the or is the whole
        // clause.
        whereClause.append("location").append("=").append(2).append(" or ")
                .append("location").append("=").append(3);
        return this.countWhere(whereClause.toString());
    }

    public final int countLocalOrRestored() {
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("location").append("=").append(1).append(" or ")
                .append("location").append("=").append(3);
        return this.countWhere(whereClause.toString());
    }

    public final long sumSizeLocalOrRestored() {
        final StringBuffer sb = new StringBuffer();
        // Builds " where location = 1 or location = 3", so unlike the conditions passed to
        // countWhere, the text given to sumSizeWhere carries its own where keyword.
        sb.append(" where ").append("location").append(" = 1").append(" or ").append("location")
                .append(" = 3");
        return sumSizeWhere(sb.toString());
    }
}
