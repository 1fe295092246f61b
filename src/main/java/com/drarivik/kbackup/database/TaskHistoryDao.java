/*
 * Maps task history records to and from rows of the task_history table on top of BaseDao, which
 * receives the table name, the shared BackupSchema and a TaskHistoryTable upgrade step. getColumns
 * declares the seven columns. toContentValues turns a TaskHistoryItem into insert values, and
 * readRow rebuilds an item from the current cursor row through toTaskHistoryItem. Callers share
 * one instance obtained from getInstance.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.TaskHistoryTable;

import java.util.HashMap;
import java.util.Map;

public class TaskHistoryDao extends BaseDao {
    private static TaskHistoryDao instance = null;

    /**
     * Creates the shared instance lazily on the first call. The method is synchronized so that two
     * concurrent first calls build only one instance, and the context passed on later calls is
     * ignored.
     */
    public static synchronized TaskHistoryDao getInstance(final Context context) {
        if (instance == null)
            instance = new TaskHistoryDao(context);
        return instance;
    }

    public TaskHistoryDao(final Context context) {
        super("task_history", context, BackupSchema.getInstance());
        addUpgradeStep(TaskHistoryTable.class);
    }

    @Override
    protected final Map<String, String> getColumns() {
        // Keys are column names and values are their SQL type text. _id is an INTEGER PRIMARY KEY,
        // so SQLite assigns it when the insert values leave it out, as toContentValues does.
        Map<String, String> KEY_VALS = new HashMap<String, String>();
        KEY_VALS.put("_id", "INTEGER PRIMARY KEY");
        KEY_VALS.put("category", "INT");
        KEY_VALS.put("size", "LONG");
        KEY_VALS.put("count", "INT");
        KEY_VALS.put("operate", "INT");
        KEY_VALS.put("date", "LONG");
        KEY_VALS.put("source_key", "TEXT");
        return KEY_VALS;
    }

    protected static ContentValues toContentValues(final TaskHistoryItem item) {
        final ContentValues values = new ContentValues();
        // category is filled from getErrorCode and date from getDoneSize, and toTaskHistoryItem
        // reads them back into the same two fields, so a write followed by a read keeps the values
        // symmetric.
        values.put("category", item.getErrorCode()); // 任务类型
        values.put("size", item.getTotalSize());
        values.put("count", item.getFileCount()); // 篇数
        values.put("operate", item.getState()); // 备份还是恢复
        values.put("date", item.getDoneSize()); // 创建时间
        values.put("source_key", item.getPath());
        return values;
    }

    private static TaskHistoryItem toTaskHistoryItem(final Cursor cursor) {
        final TaskHistoryItem item = new TaskHistoryItem();
        // If any step throws, for example when getColumnIndex returns -1 for a column missing from
        // the projection, the exception is printed and the partly filled item is still returned.
        try {
            item.setTaskId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setErrorCode(cursor.getInt(cursor.getColumnIndex("category")));
            item.setTotalSize(cursor.getLong(cursor.getColumnIndex("size")));
            item.setFileCount(cursor.getInt(cursor.getColumnIndex("count")));
            item.setState(cursor.getInt(cursor.getColumnIndex("operate")));
            item.setDoneSize(cursor.getLong(cursor.getColumnIndex("date")));
            item.setPath(cursor.getString(cursor.getColumnIndex("source_key")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    protected final Object readRow(Cursor cursor, int position) {
        return TaskHistoryDao.toTaskHistoryItem(cursor);
    }

    @Override
    public final long insert2(ContentValues initialValues) {
        return super.insert2(initialValues);
    }

}
