/*
 * Under version 8, adds picture_paths and music_paths to package_rules and seeds each from an
 * existing column, path and music_path respectively. Both calls share one try, so if the first
 * throws, the second is skipped and the error is only logged.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PackageRulesPicturePathUpgrade implements UpgradeStep<PackageRule> {
    @Override
    public final int getVersion() {
        return 8;
    }

    @Override
    public final void upgrade(BaseDao<PackageRule> dao, SQLiteDatabase db) {
        try{
            addColumnWithUpdate(db, "package_rules", "picture_paths", "TEXT", "path");
            addColumnWithUpdate(db, "package_rules", "music_paths", "TEXT", "music_path");
        } catch (Exception e) {
            Log.e("PackageRuleDAOPathcher8", "update 'COL_HAS_PICTURE_RULE' faild" + e);
        }
    }

    // adds the column and fills it with the values of fromColumn
    private static boolean addColumnWithUpdate(SQLiteDatabase db, String tableName, String column,
                                               String type, String fromColumn) {
        // The copy runs only together with the ALTER, so once the column exists a rerun leaves its
        // values alone. For example, a row with path /DCIM ends with picture_paths /DCIM.
        if( !BaseDao.columnExists(db, tableName, column) ) {
            StringBuilder sb = new StringBuilder();
           sb.append("ALTER TABLE ").append(tableName)
             .append(" ADD COLUMN ").append(column).append(" ").append(type);
           db.execSQL(sb.toString());
           
           // The UPDATE has no WHERE clause and copies fromColumn into column on every row. If
           // fromColumn is absent, execSQL throws after the new column has already been added.
           db.execSQL("UPDATE " + tableName + " SET " + column + 
                   " = " + fromColumn);
        }
        return false;
    }
}
