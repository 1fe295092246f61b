/*
 * Stores links between transfer task ids and file md5s in the taskmaps table, where the type
 * column marks a row as upload (1) or download (0). The add methods insert a row only when the
 * task has none of that type yet. The delete methods remove rows of one direction by task id or by
 * md5. The find methods load all rows for a set of md5s and keep one direction in memory. Rows
 * come back through readRow as TaskMapEntry objects, and exceptions raised inside the insert and
 * delete calls are printed rather than thrown.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.TaskMapsTable;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskMapDao extends BaseDao {

	/**
	 * 数据库字段-id
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * 数据库字段-md5
	 */
	public static final String COLUMN_MD5 = "md5";
	/**
	 * 数据库字段-taskid
	 */
	public static final String COLUMN_TASKID = "taskid";
	/**
	 * 数据库字段-type
	 */
	public static final String COLUMN_TYPE = "type";
	
	private static final int TYPE_UPLOAD = 1;
	
	private static final int TYPE_DOWNLOAD = 0;

	public TaskMapDao(Context context) {
		super("taskmaps", context, BackupSchema.getInstance());
		this.addUpgradeStep(TaskMapsTable.class);
	}

	@Override
	protected final Object readRow(Cursor cursor, int position) {
		TaskMapEntry entry = new TaskMapEntry();
		entry.setId(getIntColumn(cursor, COLUMN_ID));
		int columnIndex = cursor.getColumnIndex(COLUMN_MD5);
		String md5 = (-1 != columnIndex) ? cursor.getString(columnIndex) : "";
		entry.setMd5(md5);
		entry.setTaskId(getIntColumn(cursor, COLUMN_TASKID));
		int type = getIntColumn(cursor, COLUMN_TYPE);
		entry.setUpload(1 == type);
		return entry;
	}

	private static int getIntColumn(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndex(columnName);
		return (-1 != columnIndex) ? c.getInt(columnIndex) : 0;
	}

	@Override
	protected final Map<String, String> getColumns() {
		Map<String, String> columns = new HashMap<String, String>();
		columns.put(COLUMN_ID, "INTEGER PRIMARY KEY");
		columns.put(COLUMN_MD5, "TEXT");
		columns.put(COLUMN_TASKID, "INT");
		columns.put(COLUMN_TYPE, "INT");
		return columns;
	}

	/**
	 * 根据taskid删除上传记录
	 * 
	 * @param taskId
	 * @return void
	 */
	public final void deleteUploadsByTaskId(int taskId) {
		// The int task id and the type constant are numbers written straight into the clause,
		// while the md5 deletes pass their string through a ? argument.
		String whereClause = COLUMN_TASKID + "=" + taskId + " AND "
				+ COLUMN_TYPE + "=" + TYPE_UPLOAD;
		try {
			this.deleteWhere(whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据md5删除上传记录
	 * 
	 * @param md5
	 * @return void
	 */
	public final void deleteUploadByMd5(String md5) {
		String whereClause = COLUMN_MD5 + "=? AND " + COLUMN_TYPE
				+ "=" + TYPE_UPLOAD;
		try {
			this.deleteWhere(whereClause, new String[] { md5 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据md5删除下载记录
	 * 
	 * @param md5
	 * @return void
	 */
	public final void deleteDownloadByMd5(String md5) {
		String whereClause = COLUMN_MD5 + "=? AND " + COLUMN_TYPE
				+ "=" + TYPE_DOWNLOAD;
		try {
			this.deleteWhere(whereClause, new String[] { md5 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据taskid删除下载记录
	 * 
	 * @param taskId
	 * @return void
	 */
	public final void deleteDownloadsByTaskId(int taskId) {
		String whereClause = COLUMN_TASKID + "=" + taskId + " AND "
				+ COLUMN_TYPE + "=" + TYPE_DOWNLOAD;
		try {
			this.deleteWhere(whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加上传映射记录
	 * 
	 * @param taskID
	 * @param md5
	 * @return void
	 */
	public final void addUpload(int taskID, String md5) {
		addRecord(taskID, md5, TYPE_UPLOAD);
	}

	/**
	 * 添加下载映射记录
	 * 
	 * @param taskID
	 * @param md5
	 * @return void
	 */
	public final void addDownload(int taskID, String md5) {
		addRecord(taskID, md5, TYPE_DOWNLOAD);
	}

	private void addRecord(int taskID, String md5, int type) {
		// A task id of -1 is skipped and nothing is inserted.
		if (taskID != -1) {
			// The lookup matches task id and type only. Once a task has a row of this type, later
			// calls for that task and type add nothing, whatever the md5: addUpload(7, "a")
			// followed by addUpload(7, "b") leaves one row with md5 "a".
			String selection = COLUMN_TASKID + "=" + taskID + " AND "
					+ COLUMN_TYPE + "=" + type;
			TaskMapEntry found = (TaskMapEntry) queryFirst(COLUMNS_ALL,
					selection, null);
			if (found == null) {
				TaskMapEntry newRecord = new TaskMapEntry();
				newRecord.setTaskId(taskID);
				newRecord.setMd5(md5);
				boolean isUpload = TYPE_UPLOAD == type;
				newRecord.setUpload(isUpload);
				try {
					ContentValues values = new ContentValues();
					values.put(TaskMapDao.COLUMN_MD5, newRecord.getMd5());
					values.put(TaskMapDao.COLUMN_TASKID, newRecord.getTaskId());
					values.put(TaskMapDao.COLUMN_TYPE,
							newRecord.isUpload() ? TYPE_UPLOAD : TYPE_DOWNLOAD);
					insert2(values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据一组md5查询上传映射
	 * 
	 * @param md5s
	 * @return List<TaskMapEntry>
	 */
	public final List<TaskMapEntry> findUploadsByMd5s(Set<String> md5s) {
		// One query fetches every row for the given md5s, and rows of the other direction are then
		// dropped in memory; a null or empty set gives an empty list.
		return filterByType(queryByMd5s(md5s), true);
	}

	/**
	 * 根据一组md5查询下载映射
	 * 
	 * @param md5s
	 * @return List<TaskMapEntry>
	 */
	public final List<TaskMapEntry> findDownloadsByMd5s(Set<String> md5s) {
		return filterByType(queryByMd5s(md5s), false);
	}

	private static List<TaskMapEntry> filterByType(List<TaskMapEntry> entries, boolean upload) {
		List<TaskMapEntry> result = new ArrayList<TaskMapEntry>();
		for (TaskMapEntry entry : entries) {
			if (entry.isUpload() == upload) {
				result.add(entry);
			}
		}
		return result;
	}

	private List<TaskMapEntry> queryByMd5s(Set<String> md5s) {
		// A null or empty set returns a new empty list without touching the database.
		boolean flag = ((null != md5s) && (0 != md5s.size()));
		if (!flag) {
			return new ArrayList<TaskMapEntry>();
		}
		List<String> md5List = new ArrayList<String>(md5s);
		boolean isEmpty = !ValidityUtils.isListNotEmpty(md5List);
		if (isEmpty) {
			return new ArrayList<TaskMapEntry>();
		}
		int size = md5List.size();
		// inPlaceholders is given the md5 count so that its clause lines up with the selectionArgs
		// array of the same size, filled in list order.
		String whereClause = inPlaceholders(COLUMN_MD5, size);
		final String[] selectionArgs = new String[size];
		md5List.toArray(selectionArgs);
		return queryList(COLUMNS_ALL, whereClause, selectionArgs, null);
	}
}
