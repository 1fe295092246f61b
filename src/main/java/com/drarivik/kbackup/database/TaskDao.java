/*
 * Keeps one row per task in the tasks table and moves tasks between run and finish states.
 * parseTask and insertTask share one column mapping: category to totalCount, status_run to
 * failCount, status_finish to successCount, process to progress, operate_type to category, and key
 * to taskName. Update and list methods select rows with inIntList clauses over status_run or
 * status_finish built from TaskDetail TYPE constants, often narrowed by category. The cursor-based
 * queries close their cursor in finally and return a default when an exception occurs.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.TasksTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务信息表
 *
 */
public class TaskDao extends BaseDao {

  private static TaskDao instance = null;
  
  /**
   * Registers TasksTable as the upgrade step for the tasks table.
   */
  public TaskDao(Context context) {
    super("tasks", context, BackupSchema.getInstance());
    addUpgradeStep(TasksTable.class);
  }

  @Override
  protected final Object readRow(Cursor cursor, int index) {
    return parseTask(cursor);
  }

  /**
   * _id is read with getInt and widened to long. An exception stops reading at that column, and
   * the partly filled item is returned.
   */
  private static TaskDetail parseTask(Cursor c) {
    TaskDetail item = new TaskDetail();
    try {
      item.setTaskId((long) c.getInt(c.getColumnIndex("_id")));
      item.setTotalCount(c.getInt(c.getColumnIndex("category")));
      item.setProgress(c.getInt(c.getColumnIndex("process")));
      item.setFailCount(c.getInt(c.getColumnIndex("status_run")));
      item.setSuccessCount(c.getInt(c.getColumnIndex("status_finish")));
      item.setCategory(c.getInt(c.getColumnIndex("operate_type")));
      item.setTaskName(c.getString(c.getColumnIndex("key")));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return item;
  }
  
  @Override
  protected final Map<String, String> getColumns() {
    Map<String, String> columns = new HashMap<String, String>();
    // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one.
    columns.put("_id", "INTEGER PRIMARY KEY");
    columns.put("category", "INT");
    columns.put("status_run", "INT");
    columns.put("status_finish", "INT");
    columns.put("process", "INT");
    columns.put("operate_type", "INT");
    columns.put("key", "TEXT");
    return columns;
  }

  /**
   * No _id is put, so the stored id is the one the database assigns. The method returns insert2's
   * result.
   */
  public final long insertTask(TaskDetail task) {
    ContentValues values = new ContentValues();
    values.put("category", task.getTotalCount());
    values.put("process", task.getProgress());
    values.put("status_run", task.getFailCount());
    values.put("status_finish", task.getSuccessCount());
    values.put("operate_type", task.getCategory());
    values.put("key", task.getTaskName());
    return insert2(values);
  }
  
  /**
   * Builds the WHERE clause with inLongList over a one-element array holding the id.
   */
  public final void deleteById(long id) {
    String sql = BaseDao.inLongList("_id", true, new long[] { id });
    deleteWhere( sql, null);
  }

  /**
   * updateRunStatus and updateFinishStatus each change one status column of the task and leave the
   * other column untouched.
   */
  public final void updateRunStatus(long taskId, int status) {
    String sql = "_id=" + taskId;
    ContentValues values = new ContentValues();
    values.put("status_run", status);
    update2(values, sql, null);
  }
  

  public final void updateFinishStatus(long taskId, int status) {
    String sql = "_id=" + taskId;
    ContentValues values = new ContentValues();
    values.put("status_finish", status);
    update2(values, sql, null);
  }

  /**
   * Rows matched by the status_run clause for TYPE_TWO and TYPE_ONE that also have status_finish
   * equal to TYPE_ONE get status_run TYPE_FOUR. The finish status is kept.
   */
  public final void resetRunningTasks () {
    String sql = inIntList("status_run", true, 
        new int[] { TaskDetail.TYPE_TWO, TaskDetail.TYPE_ONE}) +
      " AND status_finish=" + TaskDetail.TYPE_ONE;
    ContentValues values = new ContentValues();
    values.put("status_run", TaskDetail.TYPE_FOUR);
    update2(values, sql, null);
  }
  
  /**
   * Sets status_run on every row selected by the status_finish clause for TYPE_ONE, whatever the
   * current run status is.
   */
  public final void updateRunStatusForUnfinished(int runstatus) {
    String sql = inIntList("status_finish", true, 
          new int[] { TaskDetail.TYPE_ONE });
    ContentValues values = new ContentValues();
    values.put("status_run", runstatus);
    update2(values, sql, null);
  }
  
  /**
   * Uses the same selection as resetRunningTasks, limited to one category, but writes both
   * columns: status_run becomes TYPE_SEVEN and status_finish becomes TYPE_SIX.
   */
  public final void updateStatusForCategory(int category) {
    String sql = inIntList("status_run", true, 
        new int[] { TaskDetail.TYPE_TWO, TaskDetail.TYPE_ONE} )
        + " AND category=" + category +" AND "+
        "status_finish=" + TaskDetail.TYPE_ONE;
    ContentValues values = new ContentValues();
    values.put("status_run", TaskDetail.TYPE_SEVEN);
    values.put("status_finish", TaskDetail.TYPE_SIX);
    update2(values, sql, null);
  }

  /**
   * Returns queryFirst's result, cast to TaskDetail, for the row with this _id.
   */
  public final TaskDetail findById(long id) {
    String sql = "_id=" + id;
    return (TaskDetail) super.queryFirst(COLUMNS_ALL, sql, null);
  }

  public final List<TaskDetail> findByCategory(int category) {
    String sql = "category=" + category;
    return super.queryList(COLUMNS_ALL, sql, null, null);
  }

  /**
   * Differs from listPendingByCategory only in also accepting TYPE_THREE in the status_run set.
   * Both methods return an empty list when the query throws.
   */
  public final List<TaskDetail> listActiveByCategory(int category) {
    Cursor cursor = null;
    List<TaskDetail> items = new ArrayList<TaskDetail>();
    String sql = inIntList("status_run", true, 
        new int[] {TaskDetail.TYPE_TWO,TaskDetail.TYPE_THREE, 
        TaskDetail.TYPE_EIGHT, TaskDetail.TYPE_FOUR, TaskDetail.TYPE_ONE,
        TaskDetail.TYPE_SEVEN });
    sql = sql + " AND category=" + category;
    try {
      cursor = getDatabase().query(getTableName(), COLUMNS_ALL,
          sql, null, null, null, null);
      items = toList (cursor);
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return items;
  }
  
  public final List<TaskDetail> listPendingByCategory(int category){
    Cursor cursor = null;
    List<TaskDetail> items = new ArrayList<TaskDetail>();
    String sql = inIntList("status_run", true, 
        new int[] {  TaskDetail.TYPE_TWO, TaskDetail.TYPE_FOUR,
        TaskDetail.TYPE_EIGHT, TaskDetail.TYPE_ONE, TaskDetail.TYPE_SEVEN });
    sql = sql + " AND category=" + category;
    try {
      cursor = getDatabase().query(getTableName(),
          COLUMNS_ALL, sql, null, null, null, null);
      items = toList (cursor);
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return items;
  }
  
  /**
   * Selects rows by the finish state TYPE_SIX instead of by run state, narrowed to one category.
   */
  public final List<TaskDetail> listFinishedByCategory(int category) {
    Cursor cursor = null;
    List<TaskDetail> taskDetails = new ArrayList<TaskDetail>();
    String sql = inIntList("status_finish", true,
        new int[] { TaskDetail.TYPE_SIX });
    sql = sql + " AND category=" + category;
    try {
      cursor = getDatabase().query(getTableName(), 
          COLUMNS_ALL, sql, null, null, null, null);
      taskDetails = toList (cursor);
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return taskDetails;
  }
  
  /**
   * The limit "0,1" with no ORDER BY returns whichever row SQLite yields first, not a row chosen
   * by id. An empty table or a failure gives 0.
   */
  public final int latestOperateType() {
    Cursor cursor = null;
    int operateType = 0;
    try {
      cursor = getDatabase().query(getTableName(),
          new String[] { "operate_type" }, null, null, null, null, null, "0,1");
      if (cursor != null && cursor.moveToFirst()) {
        operateType = cursor.getInt(0);
      }
    } catch (Exception e) {
      operateType = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return operateType;
  }

  /**
   * Performs the same single-row read as latestOperateType, but for the category column.
   */
  public final int latestCategory() {
    Cursor cursor = null;
    int category = 0;
    try {
      cursor = getDatabase().query(getTableName(),
          new String[] { "category" }, null, null, null, null, null,
          "0,1");
      if (cursor != null && cursor.moveToFirst()) {
        category = cursor.getInt(0);
      }
    } catch (Exception e) {
      category = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return category;
  }

  /**
   * Only the first row returned is examined. The result is true when its status_run is TYPE_FOUR
   * or TYPE_EIGHT, and false for an empty table or a failure.
   */
  public final boolean isAnyRunning() {
    Cursor cursor = null;
    boolean running = false;
    try {
      cursor = getDatabase().query(getTableName(),
          new String[] { "status_run" }, null, null, null, null, null, "0,1");
      if (cursor != null && cursor.moveToFirst()) {
        int status = cursor.getInt(0);
        running = (status == TaskDetail.TYPE_FOUR || status == TaskDetail.TYPE_EIGHT);
      }
    } catch (Exception e) {
      running = false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return running;
  }
}
