/*
 * Stores one row per package in package_rule_servers and converts between those rows and
 * PackageRule objects. Writes go through ruleToValues, which lowercases the package name and joins
 * the keys of each path map into a '|'-separated string. Reads go through readRow into
 * cursorToRule, which splits those strings back into maps whose values are all 1. Lookups, updates
 * and deletes match rows on the escaped package name, and the list and single-row queries get
 * their objects from the base class calling readRow.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.RuleServersAppTypeUpgrade;
import com.drarivik.kbackup.db.upgrade.RuleServersMusicUpgrade;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 应用表
 */
public class PackageRuleDao2 extends BaseDao{
    /**
     * Created on the first getInstance call and reused after that. The public constructor can
     * still build separate instances.
     */
    private static PackageRuleDao2 instance = null;
    private final String separator;

    public static PackageRuleDao2 getInstance(Context context){
        if(instance == null) instance = new PackageRuleDao2(context);
        return instance;
    }
    
    public PackageRuleDao2(Context context) {
	// The table name passed here is the same literal that insertRules and count use directly.
	super("package_rule_servers", context, BackupSchema.getInstance());
        separator = "|";
        //升级步骤
        addUpgradeStep(RuleServersAppTypeUpgrade.class);
        addUpgradeStep(RuleServersMusicUpgrade.class);
    }

    @Override
    protected Map<String, String> getColumns() {
        // package_name is the primary key, so the table holds at most one row per package name.
        Map<String, String> M = new HashMap<String, String>();
        M.put("package_name", "TEXT PRIMARY KEY");
        M.put("backup_paths", "TEXT");
        M.put("restore_path", "TEXT");
        M.put("icon_url", "TEXT");
        M.put("name", "TEXT");
        M.put("app_type", "INT");
        M.put("has_picture_rule", "INT");
        M.put("picture_auto_check", "INT");

        M.put("music_backup_paths", "TEXT");
        M.put("music_path", "TEXT");
        M.put("music_restore_path", "TEXT");
        M.put("has_music_rule", "INT");
        M.put("music_auto_check", "INT");
        M.put("music_min_size", "LONG");
        M.put("music_min_duration", "LONG");
        M.put("music_sql_type", "INT");
        M.put("music_type", "INT");
        return M;
    }

    /**
     * Any exception, such as a column missing from the cursor, stops the filling but still returns
     * the rule. Fields read before the failure keep their values and later ones stay at their
     * defaults. The include and exclude maps always start empty because no column feeds them.
     */
    private static PackageRule cursorToRule(Cursor cursor) {
	PackageRule rule = new PackageRule();
	rule.setIncludePaths(new HashMap<String, Integer>());
        rule.setExcludePaths(new HashMap<String, Integer>());
	try {
	    rule.setPackageName(cursor.getString( cursor.getColumnIndex("package_name") ));
	    rule.setBackupPaths(splitPaths(cursor.getString( cursor.getColumnIndex("backup_paths") )));
	    rule.setRestorePath(cursor.getString( cursor.getColumnIndex("restore_path") ));
	    rule.setIconUrl(cursor.getString( cursor.getColumnIndex("icon_url") ));
	    rule.setName(cursor.getString( cursor.getColumnIndex("name") ));
	    rule.setAppType(cursor.getInt( cursor.getColumnIndex("app_type") ));
            // Integer flags become booleans: 0 is false and any other value is true.
            rule.setAutoBackup(cursor.getInt( cursor.getColumnIndex("has_picture_rule") ) == 0 ? false : true);
            rule.setAutoRestore(cursor.getInt( cursor.getColumnIndex("picture_auto_check") ) == 0 ? false : true);

            // The music_* columns feed restore, icon, hidden, deleted, time and size properties.
            // ruleToValues writes those same getters back to the same columns, so the pairing
            // holds in both directions.
            rule.setRestoreMap(splitPaths(cursor.getString( cursor.getColumnIndex("music_backup_paths") )));
	    rule.setRestoreFolder(cursor.getString( cursor.getColumnIndex("music_path") ));
	    rule.setIconName(cursor.getString( cursor.getColumnIndex("music_restore_path") ));
	    rule.setHidden(cursor.getInt( cursor.getColumnIndex("has_music_rule") ) == 0 ? false : true);
	    rule.setDeleted(cursor.getInt( cursor.getColumnIndex("music_auto_check") ) == 0 ? false : true);
	    rule.setLastBackupTime(cursor.getLong( cursor.getColumnIndex("music_min_size") ));
	    rule.setLastRestoreTime(cursor.getLong( cursor.getColumnIndex("music_min_duration") ));
	    rule.setMaxSize(cursor.getInt( cursor.getColumnIndex("music_sql_type") ));
	    rule.setMinSize(cursor.getInt( cursor.getColumnIndex("music_type") ));
	}catch (Exception e) {}
	return rule;
    }

    private static ContentValues ruleToValues(PackageRule rule) {
	ContentValues values = new ContentValues(6);
	// The name is lowercased with Locale.US, so "Com.Example" is stored as "com.example".
	values.put("package_name", rule.getPackageName().toLowerCase(Locale.US));

	// Only the map keys are stored and their Integer values are dropped. A null map is stored as
	// an empty string.
	if (rule != null && rule.getBackupPaths() != null)
	    values.put("backup_paths", joinPaths(rule
		.getBackupPaths().keySet()));
	else
	    values.put("backup_paths", "");
	values.put("restore_path", rule.getRestorePath());

	values.put("icon_url", rule.getIconUrl());
	values.put("name", rule.getName());
	values.put("app_type", rule.getAppType());

	// Booleans are stored as 1 or 0, matching the nonzero test in cursorToRule.
	values.put("has_picture_rule", rule.isAutoBackup() ? 1:0);

	if (rule != null && rule.getRestoreMap() != null)
	    values.put("music_backup_paths", joinPaths(rule
		.getRestoreMap().keySet()));
	else
	    values.put("music_backup_paths", "");
        values.put("picture_auto_check", rule.isAutoRestore() ? 1 : 0);

	values.put("music_path", rule.getRestoreFolder());
	values.put("music_restore_path", rule.getIconName());
	values.put("has_music_rule", rule.isHidden() ? 1: 0);
	values.put("music_auto_check", rule.isDeleted()? 1:0);
	values.put("music_min_size", rule.getLastBackupTime());
	values.put("music_min_duration", rule.getLastRestoreTime());
	values.put("music_sql_type", rule.getMaxSize());
	values.put("music_type", rule.getMinSize());
	return values;
    }

    /**
     * The regex escape is needed because a bare | is regex alternation. "a|b" gives {a=1, b=1}. A
     * null or empty string gives an empty map. split drops trailing empty pieces, so "a|" gives
     * only {a=1}.
     */
    private static HashMap<String, Integer> splitPaths(String paths) {
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	if (!TextUtils.isEmpty(paths)) {
	    String[] pathsArray = paths.split("\\|");
	    for (String path : pathsArray) {
		map.put(path, 1);
	    }
	}
	return map;
    }

    /**
     * The order follows the set's iteration order, so {a, b} may come out as "a|b" or "b|a".
     */
    private static String joinPaths(Set<String> paths) {
	if (paths == null || paths.size() == 0)
	    return "";
	StringBuffer msb = new StringBuffer();
	for (String line : paths) {
	    msb.append(line).append("|");
	}
	// Removes the single trailing separator left by the loop.
	if (msb.length() > 0)
	    return msb.deleteCharAt(msb.lastIndexOf("|")).toString();
	else
	    return msb.toString();
    }

    /**
     * All rows are written in one transaction. An exception skips setTransactionSuccessful, so the
     * whole batch rolls back. When a row with the same package_name already exists,
     * SQLiteDatabase.insert returns -1 and that row is left as it was.
     */
    public void insertRules(List<PackageRule> rules) {
	if (rules != null && rules.size() > 0) {
	    SQLiteDatabase sd = getDatabase();
	    try {
		sd.beginTransaction();
		for (PackageRule rule : rules) {
		    ContentValues values = ruleToValues(rule);
		    // skip rules that declare picture or music backup but carry no paths
		    boolean insert = true;
		    // has_picture_rule comes from isAutoBackup and has_music_rule from isHidden. A flagged
		    // rule with an empty joined path string is not inserted.
		    if (values.getAsInteger("has_picture_rule").intValue() == 1
			&& TextUtils.isEmpty(values
			    .getAsString("backup_paths")))
			insert = false;
		    if (values.getAsInteger("has_music_rule").intValue() == 1
			&& TextUtils.isEmpty(values
			    .getAsString("music_backup_paths")))
			insert = false;
		    if (insert)
			sd.insert("package_rule_servers", null,
			    values);
		}
		sd.setTransactionSuccessful();

	    } finally {
            // Any failure while ending the transaction is swallowed.
            try{sd.endTransaction();}catch(Exception e){}
	    }
	}
    }

    /**
     * Rules whose joined backup_paths is empty are skipped. The others replace the row matched by
     * their exact package name, and each update is a separate call with no shared transaction.
     */
    public void updateRules(List<PackageRule> rules) {
	for (PackageRule rule : rules) {
	    String selection = "package_name="
		+ DatabaseUtils.sqlEscapeString(String.valueOf(rule.getPackageName()));
	    ContentValues values = ruleToValues(rule);
	    if (values.get("backup_paths") != null
		&& !"".equals(values.get("backup_paths")))
		update2(values, selection, null);
	}
    }

    /**
     * Each rule gets its own delete call, so a failure partway leaves earlier deletions in place.
     */
    public void deleteRules(List<PackageRule> rules) {
        for (PackageRule rule : rules) {
            String selection = "package_name="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rule.getPackageName()));
            deleteWhere(selection, null);
        }
    }

    /**
     * Stored names are lowercased, so the caller must pass a lowercase name to match. A null name
     * becomes the literal string "null".
     */
    public PackageRule getRule(String packageName) {
        String selection = "package_name="
                + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));
        return (PackageRule) queryFirst(COLUMNS_ALL, selection, null);
    }

    @Override
    public List<PackageRule> queryAll() {
        return queryList(COLUMNS_ALL, null, null, null);
    }

    /**
     * If the raw query throws, the exception is swallowed and the method returns 0.
     */
    public long count() {
	long count = 0;
	Cursor cursor = null;
	StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM ")
	    .append("package_rule_servers");
	try {
	    cursor = getDatabase().rawQuery(builder.toString(), null);
	} catch (Exception e) {
	}
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
	return count;
    }

    public List<PackageRule> getAppRules() {
	String where = "app_type=1";
        return queryList(COLUMNS_ALL, where, null, null);
    }

    @Override
    protected Object readRow(Cursor cursor, int pos) {
        return cursorToRule(cursor);
    }
}
