/*
 * Keeps per-task sub-item rows in the subtask table; each row holds a task id, a key, a category,
 * total and processed sizes, and a status. parseSubItem and insertAll share one mapping to
 * TaskSubItemDetail: totle_size goes through setTime/getTime, processed_size through
 * setSize/getSize, and status through setCount/getCount. Deletes and updates build their WHERE
 * text by concatenation and quote string keys by doubling single quotes. getTotals and
 * getPendingSize aggregate sizes with SQL SUM.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.aidl.TaskSubItemDetail;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.SubtaskTable;
import com.drarivik.kbackup.engine.TaskCounters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务子项信息表，这里缓存了任务子项的大小。
 *
 */
public class SubTaskDao extends BaseDao {
  
  /**
   * Registers SubtaskTable as an upgrade step for the subtask table in the shared BackupSchema.
   */
  public SubTaskDao(Context context) {
    super("subtask", context, BackupSchema.getInstance());
    addUpgradeStep(SubtaskTable.class);
  }

  @Override
  protected final Object readRow(Cursor cursor, int index) {
    return parseSubItem(cursor);
  }
  
  /**
   * An exception on any column skips the remaining columns, prints the trace and returns the
   * partly filled item.
   */
  private static TaskSubItemDetail parseSubItem(Cursor c) {
    TaskSubItemDetail sub = new TaskSubItemDetail();
    try {
      sub.setId(c.getLong(c.getColumnIndex("taskid")));
      sub.setState(c.getInt(c.getColumnIndex("category")));
      sub.setPath(c.getString(c.getColumnIndex("key")));
      sub.setSize(c.getLong(c.getColumnIndex("processed_size")));
      sub.setTime(c.getLong(c.getColumnIndex("totle_size")));
      sub.setCount(c.getInt(c.getColumnIndex("status")));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sub;
  }

  @Override
  protected final Map<String, String> getColumns() {
    Map<String, String> columns = new HashMap<String, String>();
    // _id is the only key, and taskid and key carry no unique constraint, so the same key can
    // appear under several tasks.
    columns.put("_id", "INTEGER PRIMARY KEY");
    columns.put("taskid", "INT");
    columns.put("category", "INT");
    columns.put("key", "TEXT");
    columns.put("totle_size", "LONG");
    columns.put("processed_size", "LONG");
    columns.put("status", "INT");
    return columns;
  }
  
  /**
   * Deletes the rows of one task that match the key. Doubling quotes turns O'Brien into
   * 'O''Brien', and a null id becomes the text 'null' through String.valueOf.
   */
  public final void deleteByKey(long taskId, String id) {
    // 单引号转义，避免键值破坏 SQL 语句
    String sql = "key = "
         +"'"+ String.valueOf(id).replace("'", "''") + "'"+" AND taskid="+taskId;
    deleteWhere( sql, null);
  }
  
  public final void deleteByTaskId(long taskId) {
    String sql = "taskid = " + taskId;
    deleteWhere(sql, null);
  }
  
  /**
   * Removes only the rows of this task whose status equals 4.
   */
  public final void deleteCompleted(long taskId) {
    String sql = "status = 4 AND taskid = " + taskId;
    deleteWhere(sql, null);
  }

  /**
   * Writes the same counter values into every row of the task, storing fileCount in the status
   * column.
   */
  public final void updateProgress(long task_id, 
      TaskCounters counters) {
    String sql = "taskid = "+task_id;
    ContentValues values = new ContentValues();
    values.put("processed_size", counters.doneSize);
    values.put("totle_size", counters.totalSize);
    values.put("status", counters.fileCount);
    update2(values, sql, null);
  }

  /**
   * Updates rows one key at a time inside a single transaction. A null or empty key array returns
   * before the transaction starts.
   */
  public final void updateStatusForKeys(long taskId,String[] keys, int status) {
    if (keys == null || keys.length == 0)
      return;
    String sql = "taskid = " + taskId;
    try {
      getDatabase().beginTransaction();
      for (String key : keys) {
        // 单引号转义，避免键值破坏 SQL 语句
        String sql2 = sql + " AND key=" + "'" + String.valueOf(key).replace("'", "''") + "'";
        ContentValues values = new ContentValues();
        values.put("status", status);
        update2(values, sql2, null);
      }
    } catch (Exception e) {
    } finally {
      try {
        // setTransactionSuccessful runs in finally, so updates made before an exception are still
        // committed; exceptions are swallowed both here and in the loop.
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
      } catch (Exception e) {
      }
    }
  }
  
  public final void updateStatus(long taskId, int status) {
    String sql = "taskid = " + taskId;
    ContentValues values = new ContentValues();
    values.put("status", status);
    update2(values, sql, null);
  }
 
  /**
   * Inserts all items in one transaction. As in updateStatusForKeys, success is marked in finally,
   * so rows inserted before a failure are committed.
   */
  public final void insertAll(List<TaskSubItemDetail> items) {
    if (items == null || items.size() == 0)
      return;
    try {
      getDatabase().beginTransaction();
      for (TaskSubItemDetail item : items) {
        ContentValues values = new ContentValues();
        values.put("taskid", item.getId());
        values.put("key", item.getPath());
        values.put("category", item.getState());
        values.put("totle_size", item.getTime());
        values.put("processed_size", item.getSize());
        values.put("status", item.getCount());
        insert2(values);
      }
    } catch (Exception e) {
    } finally {
      try {
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
      } catch (Exception e) {
      }
    }
  }


  /**
   * Uses the inherited queryList. readByTaskId reads the same rows through query2 and toList, but
   * it returns null if the query throws.
   */
  public final List<TaskSubItemDetail> queryByTaskId(long taskId) {
    String sql = "taskid=" + taskId;
    return super.queryList(COLUMNS_ALL, sql, null, null);
  }
  
  public final List<TaskSubItemDetail>readByTaskId(long taskId){
    String sql = "taskid = " + taskId;
    Cursor c = null;
    List<TaskSubItemDetail> items = null;
    try {
      c = query2(COLUMNS_ALL, sql, null);
      items = toList(c);
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return items;
  }
    

  /**
   * Returns the processed size, total size and row count for one task from a single aggregate
   * query. When the query throws, the summary keeps its zero defaults.
   */
  public final TaskSizeSummary getTotals(long taskId) {
    Cursor c = null;
    TaskSizeSummary summary = new TaskSizeSummary();
    String sql = "taskid=" + taskId;
    try {
      c = getDatabase() .query(getTableName(),
          new String[] { "SUM(processed_size)",
              "SUM(totle_size)", "COUNT(*)" },
          sql, null, null, null, null);
      if (c != null && c.moveToFirst()) {
        summary.processedSize = c.getLong(0);
        summary.totalSize = c.getLong(1);
        summary.count = c.getInt(2);
      }
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return summary;
  }

  /**
   * The WHERE clause comes only from the status list and includes no task id, so the
   * remaining-byte sum covers the rows of all tasks. Any failure yields 0.
   */
  private long sumRemaining(int[] status) {
    String sql = inIntList("status", false, status);
    Cursor cursor = null;
    long totle = 0;
    try {
      cursor = getDatabase()
          .query(
              getTableName(),
              new String[] { "SUM(totle_size-processed_size)" },
              sql, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        totle = cursor.getLong(0);
      }
    } catch (Exception e) {
      totle = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return totle;
  }

  /**
   * Sums the remaining bytes over rows whose status is 5 or 4.
   */
  public final long getPendingSize(){
    return sumRemaining(new int[] { 5, 4 });
  }


}
