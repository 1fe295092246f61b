/*
 * Upgrade step, tied to schema version 11 by getVersion, that creates the picture_verify_failed
 * table only when the database lacks it, so running the step again changes nothing.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.TaskMeta;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PictureVerifyFailedTable implements UpgradeStep<TaskMeta>
{
	
	@Override
	public final int getVersion()
	{
		return 11;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<TaskMeta> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "picture_verify_failed"))
		{
			final StringBuilder sql = new StringBuilder();
			// COLLATE NOCASE makes comparisons on _path ignore ASCII letter case.
			sql.append("CREATE TABLE picture_verify_failed(").append("_id INTEGER PRIMARY KEY,").append("_path TEXT COLLATE NOCASE)");
			db.execSQL(sql.toString());
		}
	}
}
