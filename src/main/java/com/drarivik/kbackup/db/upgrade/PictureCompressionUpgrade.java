/*
 * Adds client_compressed and middle_size, both defaulting to 0, to the picture table named by the
 * DAO, each only when missing. The dao has to be a PictureDAO, or the cast throws
 * ClassCastException.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PictureCompressionUpgrade implements UpgradeStep<Picture> {
    @Override
    public final int getVersion() {
        return 3;
    }

    @Override
    public final void upgrade(BaseDao<Picture> dao, SQLiteDatabase db) {
        String tableName = ((PictureDAO)dao).getTableName();
        if (!PictureDAO.columnExists(db, tableName, "client_compressed")) {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + 
                    "client_compressed" + " INT default 0";
            db.execSQL(sql);
        }
        // This check is independent of the first, so a table that already has client_compressed
        // still gets middle_size.
        if (!PictureDAO.columnExists(db, tableName, "middle_size")) {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + 
                    "middle_size" + " LONG default 0";
            db.execSQL(sql);
        }
    }
}
