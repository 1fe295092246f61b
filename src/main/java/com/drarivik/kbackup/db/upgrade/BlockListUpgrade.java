/*
 * Brings the blocklist table up to its version 9 shape. A missing table is created, and a table
 * without url_ts gets that column. Each change is guarded, so running the step again changes
 * nothing.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;
import com.drarivik.kbackup.net.d.task.BlockRecord;

public class BlockListUpgrade implements UpgradeStep<BlockRecord> {

    @Override
    public final int getVersion() {
        return 9;
    }

    @Override
    public final void upgrade(BaseDao<BlockRecord> dao, SQLiteDatabase db) {
        if(!BaseDao.tableExists(db, "blocklist")) {
            db.execSQL("CREATE TABLE " + "blocklist" +  "(" + 
    		        "taskid" +  " INT," + 
    		        "number" +  " INT," + 
    		        "fileoffset" +  " LONG," +
    		        "filesize" + " LONG," +
    		        "transfersize" + " LONG," +
    		        "finish" +  " INT," +  
    		        "url" +  " TEXT," +  
    		        "type" +  " INT," + 
    		        "md5" + " TEXT" + ")");
        }
        // The CREATE above has no url_ts column, so this runs after a fresh create as well as on
        // an older table. Both end up with url_ts, and rows already stored hold null in it.
        if(!BaseDao.columnExists(db, "blocklist", "url_ts")) {
            final String cmd = "ALTER TABLE " + "blocklist" + " ADD COLUMN "
                    + "url_ts" + " TEXT";
            db.execSQL(cmd);
        }
    }
}
