/*
 * Adds an app_type column to package_rules under version 1, which gives every existing row 3
 * through the default. It then sets app_type to 1 on the rows whose package_name is camera or
 * screenshots.
 */
package com.drarivik.kbackup.db.upgrade;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class PackageRulesAppTypeUpgrade implements UpgradeStep<PackageRule> {
    @Override
    public final int getVersion() {
        return 1;
    } 

    @Override
    public final void upgrade(BaseDao<PackageRule> dao, SQLiteDatabase db) {
        // The ALTER and the two updates all sit behind this check, so they run once. A rerun does
        // not reset app_type values changed since.
        if (!BaseDao.columnExists(db, "package_rules", "app_type")) {
            String sql = "ALTER TABLE " + "package_rules" + " ADD COLUMN " +
                    "app_type" + " INT default 3";
            db.execSQL(sql);
            // The updates are guarded apart from the ALTER. If they fail, the column remains with
            // 3 for those rows and the error is only logged.
            try {
                ContentValues cv = new ContentValues();
                cv.put("app_type", 1);
                db.update("package_rules", cv, "package_name=?", new String[]{"camera"});
                db.update("package_rules", cv, "package_name=?", new String[]{"screenshots"});
            } catch (Exception e) {
                Log.e("PackageRuleDAOPathcher2", "update 'camera' and 'screenshots' faild" + e);
            }
        }
    }
}
