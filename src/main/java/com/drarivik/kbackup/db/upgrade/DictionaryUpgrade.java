/*
 * Ensures the dictionary table exists with a shortcut column, under version 4. A missing table is
 * created complete, with key as TEXT primary key, and an older table that lacks shortcut has it
 * added.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.FiveFieldRecord;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class DictionaryUpgrade implements UpgradeStep<FiveFieldRecord>{

    @Override
    public final int getVersion() {
        return 4;
    }

    @Override
    public final void upgrade(BaseDao<FiveFieldRecord> dao, SQLiteDatabase db) {
        if (!BaseDao.tableExists(db, "dictionary"))
        {
            String sql = new StringBuilder()
            .append("CREATE TABLE ")
            .append("dictionary")
            .append("(")
            .append("_group")
            .append(" TEXT,")
            .append("_delete")
            .append(" INT,")
            .append("restore_checked")
            .append(" INT,")
            .append("location")
            .append(" INT,")
            .append("locale")
            .append(" TEXT,")
            .append("backup_ignore")
            .append(" INT,")
            .append("appid")
            .append(" TEXT,")
            .append("word")
            .append(" TEXT,")
            .append("frequency")
            .append(" TEXT,")
            .append("restore_ignore")
            .append(" INT,")
            .append("backup_checked")
            .append(" INT,")
            .append("key")
            .append(" TEXT PRIMARY KEY,")
            .append("shortcut")
            .append(" TEXT")
            .append(")")
            .toString();
            db.execSQL(sql);
        }
      
        // After a fresh CREATE this finds shortcut already present and skips. On an older table
        // the ALTER adds it, and existing rows read null.
        if(!BaseDao.columnExists(db, "dictionary", "shortcut")) {
            String ph = "ALTER TABLE " + "dictionary" + " ADD COLUMN "
                    + "shortcut" + " TEXT";
            // Unlike the CREATE, a failing ALTER is only printed. The step still completes and the
            // table stays without the column.
            try {
                db.execSQL(ph);
            }catch(Exception e) {
                e.printStackTrace();
            } 
        }
    }

}
