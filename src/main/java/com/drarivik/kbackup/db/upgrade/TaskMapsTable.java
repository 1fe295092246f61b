/*
 * Upgrade step for schema version 6 that creates the taskmaps table, linking an md5 text value to
 * a task id and a type, only when the table does not exist yet.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;
import com.drarivik.kbackup.net.transfer.TaskMapEntry;

public class TaskMapsTable implements UpgradeStep<TaskMapEntry>
{
	
	@Override
	public final int getVersion()
	{
		return 6;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<TaskMapEntry> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "taskmaps"))
		{
			final StringBuilder stringBuilder = new StringBuilder();
			// No unique constraint is declared, so the same md5 and taskid pair can be stored more
			// than once.
			stringBuilder.append("CREATE TABLE taskmaps(").append("_id INTEGER PRIMARY KEY,").append("md5 TEXT,")
					.append("taskid INT,").append("type INT)");
			db.execSQL(stringBuilder.toString());
		}
	}
}
