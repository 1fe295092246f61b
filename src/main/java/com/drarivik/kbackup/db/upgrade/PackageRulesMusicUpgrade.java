/*
 * Extends package_rules under version 6 with two picture rule flags and nine music rule columns,
 * each added only if missing. Afterwards every row gets has_picture_rule and picture_auto_check
 * set to 1, and rows whose package_name is 'other' get has_music_rule 1. No new column has a
 * default, so the remaining new columns stay null in existing rows. The two updates have separate
 * try blocks, so a failing picture update does not stop the music one.
 */
package com.drarivik.kbackup.db.upgrade;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PackageRulesMusicUpgrade implements UpgradeStep<PackageRule> {
    @Override
    public final int getVersion() {
        return 6;
    }

    @Override
    public final void upgrade(BaseDao<PackageRule> dao, SQLiteDatabase db) {
        //picture
        addColumnIfMissing(db, "package_rules", "has_picture_rule", "INT");
        addColumnIfMissing(db, "package_rules", "picture_auto_check", "INT");

        //music
        addColumnIfMissing(db, "package_rules", "music_backup_paths", "TEXT");
        addColumnIfMissing(db, "package_rules", "music_path", "TEXT");
        addColumnIfMissing(db, "package_rules", "music_restore_path", "TEXT");
        addColumnIfMissing(db, "package_rules", "has_music_rule", "INT");
        addColumnIfMissing(db, "package_rules", "music_auto_check", "INT");
        addColumnIfMissing(db, "package_rules", "music_min_size", "LONG");
        addColumnIfMissing(db, "package_rules", "music_min_duration", "LONG");
        addColumnIfMissing(db, "package_rules", "music_sql_type", "INT");
        addColumnIfMissing(db, "package_rules", "music_type", "INT"); 

        // Unlike the column adds, these updates run on every call. The where clause 1=1 matches
        // all rows, so a rerun sets both picture flags back to 1 everywhere.
        try {
            ContentValues cv = new ContentValues();
            cv.put("has_picture_rule", 1);
            cv.put("picture_auto_check", 1);
            db.update("package_rules", cv, " 1=1 ", null);
        } catch (Exception e) {
            Log.e("PackageRuleDAOPathcher6", "update 'COL_HAS_PICTURE_RULE' faild" + e);
        }
        // Only has_music_rule is set; the other music columns keep null until written elsewhere.
        try {
            ContentValues cv = new ContentValues();
            cv.put("has_music_rule", 1);
            db.update("package_rules", cv, "package_name = 'other'", null);
        } catch (Exception e) {
            Log.e("PackageRuleDAOPathcher6", "update 'COL_HAS_PICTURE_RULE' faild" + e);
        }
    }

    /**
     * Runs ALTER TABLE ... ADD COLUMN with the given type only when columnExists reports the
     * column absent. An SQL error here is not caught, so it leaves upgrade before either update
     * runs. The result is false whether or not a column was added.
     */
    private static boolean addColumnIfMissing(SQLiteDatabase db, String tableName, String column, String type) {
        if( !BaseDao.columnExists(db, tableName, column) ) {
            StringBuilder sb = new StringBuilder();
           sb.append("ALTER TABLE ").append(tableName)
             .append(" ADD COLUMN ").append(column).append(" ").append(type);
           db.execSQL(sb.toString());
        }
        return false;
    }

}
