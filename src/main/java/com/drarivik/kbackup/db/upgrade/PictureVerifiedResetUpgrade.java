/*
 * Under version 12, sets verified to 0 in every row of the PictureDAO's table, with no WHERE
 * clause. When the column is absent nothing runs, which keeps the UPDATE off an unknown column.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PictureVerifiedResetUpgrade implements UpgradeStep<Picture> {
    @Override
    public final int getVersion() {
        return 12;
    }

    @Override
    public final void upgrade(BaseDao<Picture> dao, SQLiteDatabase db) {
        String tableName = ((PictureDAO)dao).getTableName();
        if (PictureDAO.columnExists(db, tableName, "verified")) {
            String sql = "UPDATE " + tableName + " SET " + 
                    "verified" + " = " + 0;
            db.execSQL(sql);
        }
    }
}
