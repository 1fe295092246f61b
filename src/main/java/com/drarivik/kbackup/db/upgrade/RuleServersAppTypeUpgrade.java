/*
 * Does for package_rule_servers what the version 1 step does for package_rules. It adds app_type
 * with default 3, which every existing row then holds, and sets it to 1 on the camera and
 * screenshots rows.
 */
package com.drarivik.kbackup.db.upgrade;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class RuleServersAppTypeUpgrade implements UpgradeStep<PackageRule> {
    @Override
    public final int getVersion() {
        return 1;
    }

    @Override
    public final void upgrade(BaseDao<PackageRule> dao, SQLiteDatabase db) {
        // The ALTER and the updates both sit behind this check, so they happen once. A rerun
        // leaves app_type values as they are.
        if (!BaseDao.columnExists(db, "package_rule_servers", "app_type")) {
            String sql = "ALTER TABLE " + "package_rule_servers" + " ADD COLUMN " +
                    "app_type" + " INT default 3";
            db.execSQL(sql);
            // A failed update is only logged; the column stays and those two rows keep 3.
            try {
                ContentValues cv = new ContentValues();
                cv.put("app_type", 1);
                db.update("package_rule_servers", cv, "package_name=?", new String[]{"camera"});
                db.update("package_rule_servers", cv, "package_name=?", new String[]{"screenshots"});
            } catch (Exception e) {
                Log.e("PackageRuleDAOPathcher2", "update 'camera' and 'screenshots' faild" + e);
            }
        }
    }
}
