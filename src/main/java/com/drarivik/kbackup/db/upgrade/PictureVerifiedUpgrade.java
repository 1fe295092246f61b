/*
 * Under version 10, adds an INT verified column with default 0 to the table named by the
 * PictureDAO, skipping it when present. Existing rows read 0 right after the ALTER. The version 12
 * step zeroes the same column again.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PictureVerifiedUpgrade implements UpgradeStep<Picture> {
    @Override
    public final int getVersion() {
        return 10;
    }

    @Override
    public final void upgrade(BaseDao<Picture> dao, SQLiteDatabase db) {
        String tableName = ((PictureDAO)dao).getTableName();
        if (!PictureDAO.columnExists(db, tableName, "verified")) {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + 
                    "verified" + " INT default " + 0;
            db.execSQL(sql);
        }
    }
}
