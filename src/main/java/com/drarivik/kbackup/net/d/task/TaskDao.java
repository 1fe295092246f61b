/*
 * Maps TaskRecord objects to rows of the blockstask SQLite table through the BaseDao helpers.
 * getColumns supplies the schema, and toValues and readRow convert in each direction. The public
 * methods insert, update and delete rows, and look them up by id or by md5, file path and type.
 * insertTask learns the new row id with last_insert_rowid(), so that query has to run on the same
 * database connection right after the insert.
 */
package com.drarivik.kbackup.net.d.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.BlocksTaskUpgrade;

import java.util.HashMap;
import java.util.Map;

public class TaskDao extends BaseDao {
	private static final String TABLE_NAME = "blockstask";
	public TaskDao(final Context context) {
		super(TABLE_NAME, context, BackupSchema.getInstance());
		addUpgradeStep(BlocksTaskUpgrade.class);
	}

	@Override
	protected final Map<String, String> getColumns() {
		Map<String, String> fields = new HashMap<String, String>();
		// SQLite generates taskid on insert, and toValues never writes it, so insertTask relies on
		// lastInsertId to learn the new id.
		fields.put("taskid", "INTEGER" + " PRIMARY KEY AUTOINCREMENT");
		fields.put("md5", "TEXT");
		fields.put("filesize", "LONG");
		fields.put("transferedsize", "LONG");
		fields.put("blockcount", "INT");
		fields.put("taskstatus", "INT");
		fields.put("filesrc", "TEXT");
		fields.put("type", "INT");
		fields.put("key", "TEXT");
		fields.put("algortype", "INT");
		return fields;
	}	
	
	public final int insertTask(TaskRecord task) {
		// Returns -1 when insert2 reports -1. Otherwise it returns the id read back by
		// lastInsertId, which is also -1 if that query fails.
		if (insert2(toValues(task)) != -1L) {
			return lastInsertId();
		} else {
			return -1;
		}
	}
	
	public final int updateTask(TaskRecord task) {
		// The id is concatenated into the where clause. The method returns 0 whatever number of
		// rows the update changed.
		String whereClause = "taskid = " + task.getTaskId();
		ContentValues cv = toValues(task);
		cv.put("taskid", task.getTaskId());
		update2(cv, whereClause, null);
		return 0;
	}

	public final int deleteTask(int taskId) {
		// Ids of zero or below are rejected before any delete is issued, because AUTOINCREMENT ids
		// start at 1.
		if (taskId <= 0) {
			return -1;
		}
		deleteWhere("taskid = " + taskId, (String[]) null);
		return 0;
	}

	
	
	// 获得最后的插入ID
	private int lastInsertId() {
		Cursor cursor = null;
		int id = -1;
		
		try {
			// last_insert_rowid() yields the same value on every row of the table, so reading the
			// first row is enough. Any exception leaves the result at -1.
			cursor = getDatabase().rawQuery("select last_insert_rowid() from blockstask", null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}
	
	private static ContentValues toValues(TaskRecord task) {
		// taskid is left out so that an insert lets SQLite assign it; updateTask puts it back
		// before updating.
		ContentValues contentValues = new ContentValues(6);
		contentValues.put("md5", task.getMd5());
		contentValues.put("filesize", task.getFileSize());
		contentValues.put("transferedsize", task.getTransferedSize());
		contentValues.put("blockcount", task.getBlockCount());
		contentValues.put("taskstatus", task.getTaskStatus());
		contentValues.put("filesrc", task.getFileSrc());
		contentValues.put("type", task.getType());
		contentValues.put("key", task.getKey());
		contentValues.put("algortype", task.getAlgorType());
		return contentValues;
	}
	@Override
	protected final Object readRow(Cursor row, int workTransferTraffic) {
		TaskRecord rec = new TaskRecord();
		rec.setTaskId(row.getInt(row.getColumnIndex("taskid")));
		rec.setMd5(row.getString(row.getColumnIndex("md5")));
		rec.setFileSize(row.getLong(row.getColumnIndex("filesize")));
		rec.setTransferedSize(row.getLong(row.getColumnIndex("transferedsize")));
		rec.setBlockCount(row.getInt(row.getColumnIndex("blockcount")));
		rec.setTaskStatus(row.getInt(row.getColumnIndex("taskstatus")));
		rec.setFileSrc(row.getString(row.getColumnIndex("filesrc")));
		rec.setType(row.getInt(row.getColumnIndex("type")));
		rec.setKey(row.getString(row.getColumnIndex("key")));
		rec.setAlgorType(row.getInt(row.getColumnIndex("algortype")));
		return rec;
	}

	public final TaskRecord findById(int taskId) {
		return (TaskRecord) queryFirst(null, "taskid=" + taskId, null);
	}
	public final TaskRecord findByMd5AndFile(String md5, String file,int type) {
		// md5 and file are bound as query arguments, while the int type is concatenated into the
		// clause. Only the first matching row is returned.
		return (TaskRecord) queryFirst(null, "md5=? and filesrc=? and type=" + type, new String[] { md5, file });
	}

}
