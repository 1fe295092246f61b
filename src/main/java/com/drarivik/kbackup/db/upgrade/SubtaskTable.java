/*
 * Upgrade step for schema version 8 that creates the subtask table, with task id, category, key,
 * processed and total sizes and status per row, only if the table is missing, so a rerun does
 * nothing.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.TaskSubItemDetail;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class SubtaskTable implements UpgradeStep<TaskSubItemDetail>
{
	
	@Override
	public final int getVersion()
	{
		return 8;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<TaskSubItemDetail> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "subtask"))
		{
			final StringBuilder stringBuilder = new StringBuilder();
			// LONG is not a SQLite type name, so these columns get NUMERIC affinity, which still
			// stores whole sizes as integers.
			stringBuilder.append("CREATE TABLE subtask(")
					.append("_id INTEGER PRIMARY KEY,")
					.append("taskid INT,")
					.append("category INT,")
					.append("key TEXT,")
					.append("processed_size LONG,")
					.append("totle_size LONG,")
					.append("status INT)");
			db.execSQL(stringBuilder.toString());
		}
	}
}
