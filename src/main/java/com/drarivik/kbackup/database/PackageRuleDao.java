/*
 * Maps package_rules rows, keyed by package_name, to PackageRule objects and back. toRule reads
 * each column into a rule, and toContentValues writes a rule out. Path-set columns are stored as
 * one string joined with | by joinPathSet and split back by parsePathSet into maps whose values
 * are all 1, so only the map keys survive a round trip. insertRule and updateRule write every
 * column through toContentValues, while updateLocalIconPath and updateName change one column by
 * package name. The constructor registers three upgrade step classes with BaseDao.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.PackageRulesAppTypeUpgrade;
import com.drarivik.kbackup.db.upgrade.PackageRulesMusicUpgrade;
import com.drarivik.kbackup.db.upgrade.PackageRulesPicturePathUpgrade;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PackageRuleDao extends BaseDao {
    private final String separator = "|";

    public PackageRuleDao(Context c) {
        super("package_rules", c, BackupSchema.getInstance());

        addUpgradeStep(PackageRulesAppTypeUpgrade.class);
        addUpgradeStep(PackageRulesMusicUpgrade.class);
        addUpgradeStep(PackageRulesPicturePathUpgrade.class);

    }

    @Override
    protected final Map<String, String> getColumns() {
        // package_name is a TEXT primary key, so two rules with the same lower-cased name cannot
        // both be stored.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package_name", "TEXT PRIMARY KEY");
        map.put("backup_paths", "TEXT");
        map.put("restore_path", "TEXT");
        map.put("icon_url", "TEXT");
        map.put("name", "TEXT");
        map.put("path", "TEXT");
        map.put("local_icon_path", "TEXT");
        map.put("is_install", "INT");
        map.put("app_type", "INT");
        map.put("has_picture_rule", "INT");
        map.put("picture_auto_check", "INT");
        map.put("music_backup_paths", "TEXT");
        map.put("music_path", "TEXT");
        map.put("music_restore_path", "TEXT");
        map.put("has_music_rule", "INT");
        map.put("music_auto_check", "INT");
        map.put("music_min_size", "LONG");
        map.put("music_min_duration", "LONG");
        map.put("music_sql_type", "INT");
        map.put("music_type", "INT");
        map.put("picture_paths", "TEXT");
        map.put("music_paths", "INT");
        return map;
    }

    private static PackageRule toRule(Cursor c) {
        PackageRule pr = new PackageRule();
        // Any exception while reading stops the filling; the rule is still returned, with the
        // fields set so far and the rest left at their defaults.
        try {
            pr.setPackageName(c.getString(c.getColumnIndex("package_name")));
            // A null or empty column yields an empty map rather than null.
            HashMap<String, Integer> backupPaths = parsePathSet(c.getString(c.getColumnIndex("backup_paths")));
            pr.setBackupPaths(backupPaths);
            pr.setRestorePath(c.getString(c.getColumnIndex("restore_path")));
            pr.setIconUrl(c.getString(c.getColumnIndex("icon_url")));
            pr.setName(c.getString(c.getColumnIndex("name")));
            pr.setPath(c.getString(c.getColumnIndex("path")));
            pr.setLocalIconPath(c.getString(c.getColumnIndex("local_icon_path")));
            pr.setInstalled(c.getInt(c.getColumnIndex("is_install")) != 0);
            pr.setAppType(c.getInt(c.getColumnIndex("app_type")));
            pr.setAutoBackup(c.getInt(c.getColumnIndex("has_picture_rule")) != 0);
            pr.setAutoRestore(c.getInt(c.getColumnIndex("picture_auto_check")) != 0);

            // music_backup_paths is parsed into the rule's restore map.
            HashMap<String, Integer> musicBackupPaths = parsePathSet(c.getString(c.getColumnIndex("music_backup_paths")));
            pr.setRestoreMap(musicBackupPaths);
            pr.setRestoreFolder(c.getString(c.getColumnIndex("music_path")));
            pr.setIconName(c.getString(c.getColumnIndex("music_restore_path")));
            pr.setHidden(c.getInt(c.getColumnIndex("has_music_rule")) != 0);
            pr.setDeleted(c.getInt(c.getColumnIndex("music_auto_check")) != 0);
            pr.setLastBackupTime(c.getLong(c.getColumnIndex("music_min_size")));
            pr.setLastRestoreTime(c.getLong(c.getColumnIndex("music_min_duration")));
            pr.setMaxSize(c.getInt(c.getColumnIndex("music_sql_type")));
            pr.setMinSize(c.getInt(c.getColumnIndex("music_type")));
            // picture_paths fills the include map and music_paths the exclude map, both through
            // the same | split.
            pr.setIncludePaths(parsePathSet(c.getString(c.getColumnIndex("picture_paths"))));
            pr.setExcludePaths(parsePathSet(c.getString(c.getColumnIndex("music_paths"))));

        } catch (Exception e) {
        }
        return pr;
    }

    private static ContentValues toContentValues(PackageRule rule) {
        ContentValues cv = new ContentValues(8);
        cv.put("package_name", rule.getPackageName().toLowerCase(Locale.US));
        // A null map is written as an empty string, which parsePathSet reads back as an empty map.
        if (rule != null && rule.getBackupPaths() != null) {
            String backupPaths = joinPathSet(rule.getBackupPaths().keySet());
            cv.put("backup_paths", backupPaths);
        } else {
            cv.put("backup_paths", "");
        }
        cv.put("restore_path", rule.getRestorePath());
        cv.put("icon_url", rule.getIconUrl());
        cv.put("name", rule.getName());
        cv.put("path", rule.getPath());
        cv.put("local_icon_path", rule.getLocalIconPath());
        cv.put("is_install", rule.isInstalled() ? 1 : 0);
        cv.put("app_type", rule.getAppType());
        cv.put("has_picture_rule", rule.isAutoBackup() ? 1 : 0);

        if (rule != null && rule.getRestoreMap() != null) {
            String musicBackupPaths = joinPathSet(rule.getRestoreMap().keySet());
            cv.put("music_backup_paths", musicBackupPaths);
        } else {
            cv.put("music_backup_paths", "");
        }
        // Booleans are stored as 1 or 0 and read back by toRule as != 0.
        cv.put("picture_auto_check", rule.isAutoRestore() ? 1 : 0);
        cv.put("music_path", rule.getRestoreFolder());
        cv.put("music_restore_path", rule.getIconName());
        cv.put("has_music_rule", rule.isHidden() ? 1 : 0);
        cv.put("music_auto_check", rule.isDeleted() ? 1 : 0);
        cv.put("music_min_size", rule.getLastBackupTime());
        cv.put("music_min_duration", rule.getLastRestoreTime());
        cv.put("music_sql_type", rule.getMaxSize());
        cv.put("music_type", rule.getMinSize());
        // The include and exclude maps are joined the same way, keeping only their keys.
        if (rule != null && rule.getIncludePaths() != null) {
            String musicBackupPaths = joinPathSet(rule.getIncludePaths().keySet());
            cv.put("picture_paths", musicBackupPaths);
        } else {
            cv.put("picture_paths", "");
        }
        if (rule != null && rule.getExcludePaths() != null) {
            String musicBackupPaths = joinPathSet(rule.getExcludePaths().keySet());
            cv.put("music_paths", musicBackupPaths);
        } else {
            cv.put("music_paths", "");
        }

        return cv;
    }

    @Override
    protected final Object readRow(Cursor cursor, int position) {
        return PackageRuleDao.toRule(cursor);
    }

    @Override
    protected final int countWhereArgs(String whereArgs, String[] selectionArgs) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts by fetching only package_name and taking the cursor's row count; there is no
            // catch, so a query exception reaches the caller once the cursor is closed.
            cursor = query2(new String[]{"package_name"}, whereArgs, selectionArgs);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public final void updateRule(PackageRule rule) {
        // The package name is matched as passed, without lower-casing, and a null name becomes the
        // text null; the written values also set package_name to its lower-cased form.
        String whereClause = "package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(rule.getPackageName()));
        update2(toContentValues(rule), whereClause, null);
    }

    public final void updateLocalIconPath(String packageName, String localIconPath) {
        String whereClause = "package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));
        ContentValues cv = new ContentValues(1);
        cv.put("local_icon_path", localIconPath);
        // Changes only local_icon_path; if no row matches, nothing is written.
        update2(cv, whereClause, null);
    }

    public final void updateName(String packageName, String packageName2) {
        String whereClause = "package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));
        ContentValues cv = new ContentValues(1);
        // The second argument is stored as the rule's display name.
        cv.put("name", packageName2);
        update2(cv, whereClause, null);
    }

    public final long insertRule(PackageRule packageRule) {
        // Returns the result of insert2 for the full set of columns built by toContentValues.
        return insert2(toContentValues(packageRule));
    }

    private static HashMap<String, Integer> parsePathSet(String pathSetString) {
        HashMap<String, Integer> backupPaths = new HashMap<String, Integer>();
        if (!TextUtils.isEmpty(pathSetString)) {
            // split takes a regex, so the | is escaped; "a|b" gives {a=1, b=1}, and trailing empty
            // pieces are dropped, so "a|" gives {a=1}. A path that contains | itself comes back as
            // separate entries.
            String[] paths = pathSetString.split("\\|");
            for (String path : paths) {
                backupPaths.put(path, 1);
            }
        }
        return backupPaths;
    }

    private static String joinPathSet(Set<String> paths) {
        String str = "";
        if (paths == null) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        for (String path : paths) {
            // A | follows every path, including the last one, which the next step removes.
            sb.append(path).append("|");
        }
        // For {a, b} the buffer holds "a|b|" and the result is "a|b"; the order follows the set's
        // iteration, and an empty set gives "".
        str = sb.length() > 0 ? sb.deleteCharAt(sb.lastIndexOf("|")).toString() : sb.toString();
        return str;
    }



}
