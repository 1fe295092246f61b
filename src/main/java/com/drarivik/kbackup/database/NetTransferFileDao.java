/*
 * Maps the net_transfer_file table onto BaseDao. getColumns declares its nine columns, and readRow
 * turns a cursor row into a TransferResult. insertTaskEntry writes a row of _type 2 holding a task
 * id and a key. findTaskIdByKey reads the task id back by key, and removeTaskEntry deletes rows by
 * task id.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.net.TransferResult;

import java.util.HashMap;
import java.util.Map;

/*
 * 网络上传下载文件表对应的Dao类
 */
public final class NetTransferFileDao extends BaseDao {

    public NetTransferFileDao(Context c) {
        super("net_transfer_file", c, BackupSchema.getInstance());
    }

    @Override
    protected final Map<String, String> getColumns() {
        // Column name to SQLite type declaration; _id is an autoincrementing primary key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id",      "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put("task_id",  "INT");
        map.put("key",      "TEXT");
        map.put("store_id", "TEXT");
        map.put("expire",   "LONG");
        map.put("secret",   "TEXT");
        map.put("sha",      "TEXT");
        map.put("_type",    "INT");
        map.put("offset",   "LONG");
        return map;
    }

    public final void removeTaskEntry(int networkId) {
        // Deletes every row carrying this task_id, whatever its _type.
        deleteWhere("task_id = " + networkId, (String[]) null);
    }

    /**
     * Stores the task id under the given key with _type 2, so findTaskIdByKey(key) finds the row.
     * An exception returns 0; SQLiteDatabase.insert itself returns -1 on failure.
     */
    public final long insertTaskEntry(int id, String key) {
        ContentValues cv = new ContentValues();
        cv.put("task_id", id);
        cv.put("key", key);
        cv.put("_type", 2);

        try {
            return getDatabase().insert("net_transfer_file", null, cv);
        } catch (Exception e) {
            return 0;
        }
    }

    public final int findTaskIdByKey(String key) {
        // The key is quoted by sqlEscapeString, and a null key becomes the text null; only _type 2
        // rows, as written by insertTaskEntry, are searched.
        String selection = "key = " + DatabaseUtils.sqlEscapeString(String.valueOf(key)) + " and _type = 2";
        // Stays -1 when no row matches or when the query throws.
        int id = -1;
        Cursor cursor = null;
        try {
            cursor = query2(new String[] {
                "task_id"
            }, selection, null);
            if (cursor != null && cursor.getCount() != 0) {
                // If several rows share the key, the task_id of the first row in cursor order is
                // returned.
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (null != cursor) {
                cursor.close();
            }
        }
        return id;
    }

    @Override
    protected final Object readRow(Cursor cursor, int position) {
        // Each column is read by name into a TransferResult field, for example task_id into code,
        // expire into size and offset into time.
        TransferResult result = new TransferResult();
        result.setCode(cursor.getInt(cursor.getColumnIndex("task_id")));
        result.setKey(cursor.getString(cursor.getColumnIndex("key")));
        result.setName(cursor.getString(cursor.getColumnIndex("store_id")));
        result.setSize(cursor.getLong(cursor.getColumnIndex("expire")));
        result.setUrl(cursor.getString(cursor.getColumnIndex("secret")));
        result.setHash(cursor.getString(cursor.getColumnIndex("sha")));
        result.setTime(cursor.getLong(cursor.getColumnIndex("offset")));
        return result;
    }

}
