/*
 * Creates the block_net_infos table, keyed by an integer _id, under version 7 when it does not
 * exist. An existing table is left as it is, so no column is added or changed on a database that
 * already has it.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;
import com.drarivik.kbackup.net.transfer.FileInfo;

public class BlockNetInfosUpgrade implements UpgradeStep<FileInfo> {

    @Override
    public final int getVersion() {
        return 7;
    }

    @Override
    public final void upgrade(BaseDao<FileInfo> dao, SQLiteDatabase db) {
        if( !BaseDao.tableExists(db, "block_net_infos") ) {
            db.execSQL("CREATE TABLE " + "block_net_infos" + "("
                    + "_id" + " INTEGER PRIMARY KEY,"
                    + "bucket_key" + " TEXT," 
                    + "uploadid" + " TEXT,"
                    + "size" + " LONG,"
                    + "md5" + " TEXT,"
                    + "md5_encrypt" + " TEXT,"
                    + "ftype" + " INT,"
                    + "fname" + " TEXT,"
                    + "encrypt_key" + " TEXT)");
        }
    }
}
