/*
 * Upgrade step for schema version 13 that, when the video table is missing, hands creation to the
 * DAO's createTable, so the column layout is defined by the DAO rather than here.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.VideoDbItem;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class VideoTable implements UpgradeStep<VideoDbItem>
{
	
	@Override
	public final int getVersion()
	{
		return 13;
	}
	
	
	@Override
	public final void upgrade(final BaseDao<VideoDbItem> dao, final SQLiteDatabase db)
	{
		// 数据库中没有该表时新建
		if (!BaseDao.tableExists(db, "video"))
		{
			dao.createTable(db);
		}
	}
}
