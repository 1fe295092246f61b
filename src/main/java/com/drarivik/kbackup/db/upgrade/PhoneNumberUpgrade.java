/*
 * Creates the phone_number table under version 17 by delegating to the DAO's own createTable, only
 * when the table is absent. Unlike the contacts merge step, this one reads dao, so it needs a
 * non-null one.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.PathInfo;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PhoneNumberUpgrade implements UpgradeStep<PathInfo> {
    @Override
    public final int getVersion() {
        return 17;
    }

    @Override
    public final void upgrade(BaseDao<PathInfo> dao, SQLiteDatabase db) {
        if (!BaseDao.tableExists(db, "phone_number")) {
            dao.createTable(db);
        }
    }
}
