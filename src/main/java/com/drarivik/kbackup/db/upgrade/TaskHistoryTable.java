/*
 * Upgrade step for schema version 8 that creates task_history, with category, size, count,
 * operation, date and source key columns, only when the table is absent, which lets the step run
 * again without error.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class TaskHistoryTable implements UpgradeStep<TaskHistoryItem>
{
	
	@Override
	public final int getVersion()
	{
		return 8;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<TaskHistoryItem> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "task_history"))
		{
			final StringBuilder sql = new StringBuilder();
			// size and date are declared LONG, which SQLite treats as NUMERIC affinity.
			sql.append("CREATE TABLE task_history(").append("_id INTEGER PRIMARY KEY,").append("category INT,")
					.append("size LONG,").append("count INT,").append("operate INT,").append("date LONG,")
					.append("source_key TEXT)");
			db.execSQL(sql.toString());
		}
	}
}
