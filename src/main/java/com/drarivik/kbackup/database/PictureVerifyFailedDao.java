/*
 * Records paths that failed picture verification and answers whether a given path has been
 * recorded. _path uses NOCASE collation, so hasPath("/A.jpg") finds a stored "/a.jpg" for ASCII
 * letters. readRow packs each row into a TaskMeta, putting _id in timestamp and _path in label.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarivik.kbackup.aidl.TaskMeta;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.PictureVerifyFailedTable;

import java.util.HashMap;
import java.util.Map;

public class PictureVerifyFailedDao extends BaseDao {

    private static PictureVerifyFailedDao instance;

    /**
     * Synchronized, so concurrent first calls share a single instance.
     */
    public static synchronized PictureVerifyFailedDao getInstance(Context context) {
	if (instance == null) {
	    instance = new PictureVerifyFailedDao(context);
	}
	return instance;
    }

    public PictureVerifyFailedDao(Context context) {
	super("picture_verify_failed", context, BackupSchema.getInstance());
        addUpgradeStep(PictureVerifyFailedTable.class);
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> M = new HashMap<String, String>();
        M.put("_id", "INTEGER PRIMARY KEY");
        M.put("_path", "TEXT COLLATE NOCASE");
        return M;
    }

    @Override
    protected Object readRow(Cursor cursor, int pos) {
        TaskMeta meta=new TaskMeta();
        meta.setTimestamp(cursor.getLong(cursor
                .getColumnIndex("_id")));
    meta.setLabel(cursor.getString(cursor
        .getColumnIndex("_path")));
        return meta;
    }

    /**
     * Does not check for an existing row, so recording the same path twice adds two rows. Returns
     * whatever insert2 reports.
     */
    public long insertFailedPath(String path) {
    ContentValues values = new ContentValues();
    values.put("_path", path);
    return insert2(values);
    }

    /**
     * A null path is searched as the text "null".
     */
    public boolean hasPath(String path) {
	String where = "_path=" + DatabaseUtils.sqlEscapeString(String.valueOf(path));
	TaskMeta r = (TaskMeta)queryFirst(COLUMNS_ALL, where, null);
	return r != null;
    }

}
