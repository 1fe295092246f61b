/*
 * Under version 14, adds raw_id INT default 0 to the contacts table whose name comes from the DAO,
 * which has to be a ContactsTable for the cast. Stored rows read 0, and a second run finds the
 * column and does nothing.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.database.ContactsTable;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class RawIdColumnUpgrade implements UpgradeStep<ContactRecord>{

    @Override
    public final int getVersion() {
        return 14;
    }

    @Override
    public final void upgrade(BaseDao<ContactRecord> dao, SQLiteDatabase db) {
        String tableName = ((ContactsTable)dao).getTableName();
        if (!ContactsTable.columnExists(db, tableName, "raw_id")) {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " +
                    "raw_id INT default 0";
            db.execSQL(sql);
        }
    }

}
