/*
 * Upgrade step for schema version 8 that creates the tasks table, holding category, progress, run
 * and finish status, operation type and key per row, only if the table is missing.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class TasksTable implements UpgradeStep<TaskDetail>
{
	
	@Override
	public final int getVersion()
	{
		return 8;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<TaskDetail> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "tasks"))
		{
			final StringBuilder stringBuilder = new StringBuilder();
			// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit it get the next
			// id automatically.
			stringBuilder.append("CREATE TABLE tasks(")
					.append("_id INTEGER PRIMARY KEY,")
					.append("category INT,")
					.append("process INT,")
					.append("status_run INT,")
					.append("status_finish INT,")
					.append("operate_type INT,")
					.append("key TEXT)");
			db.execSQL(stringBuilder.toString());
		}
	}
}
