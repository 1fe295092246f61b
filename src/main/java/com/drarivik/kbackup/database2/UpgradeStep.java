/*
 * One versioned change, run by BaseDao.onUpgrade when oldVersion is at or below getVersion.
 */
package com.drarivik.kbackup.database2;

import android.database.sqlite.SQLiteDatabase;

public interface UpgradeStep<T> {
   int getVersion();

   void upgrade(BaseDao<T> dao, SQLiteDatabase database);
}
