/*
 * Under version 5, adds a TEXT _path column to the table named by the PictureDAO passed in, if the
 * column is missing; existing rows get null there. A dao of any other type makes the cast throw.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PicturePathUpgrade implements UpgradeStep<Picture> {
    @Override
    public final int getVersion() {
        return 5;
    }

    @Override
    public final void upgrade(BaseDao<Picture> dao, SQLiteDatabase db) {
        String tableName = ((PictureDAO)dao).getTableName();
        if (!PictureDAO.columnExists(db, tableName, "_path")) {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + 
                    "_path" + " TEXT";
            db.execSQL(sql);
        }
    }
}
