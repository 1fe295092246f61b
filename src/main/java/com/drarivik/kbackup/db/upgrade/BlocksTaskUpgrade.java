/*
 * Creates the blockstask table when it is absent and makes sure it has the algortype column, under
 * version 8. taskid is an autoincrement integer key.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;
import com.drarivik.kbackup.net.d.task.TaskRecord;

public class BlocksTaskUpgrade implements UpgradeStep<TaskRecord> {

    @Override
    public final int getVersion() {
        return 8;
    }

    @Override
    public final void upgrade(BaseDao<TaskRecord> dao, SQLiteDatabase db) {
     
        if (!BaseDao.tableExists(db, "blockstask")) {
            String sql = "CREATE TABLE " + "blockstask" +  "(" 
                    + "taskid" +  " INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "md5" + " TEXT,"
                    + "filesize" + " LONG,"
                    + "transferedsize" + " LONG,"
                    + "blockcount" + " INT,"
                    + "taskstatus" + " INT,"
                    + "filesrc" + " TEXT,"
                    + "type" + " INT,"
                    + "algortype" + " INT,"
                    + "key" + " TEXT)";
            db.execSQL(sql);
        }
        // A table made by the CREATE above already has algortype, so this ALTER only touches
        // tables that lack it. Rows stored before the ALTER read 0 through the default.
        if(!BaseDao.columnExists(db, "blockstask", "algortype")) {
            String cmd = "ALTER TABLE " + "blockstask" + " ADD COLUMN "
                    + "algortype" + " INT default 0";
            
            db.execSQL(cmd);
        }
    }
}
