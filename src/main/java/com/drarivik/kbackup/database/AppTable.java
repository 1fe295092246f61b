/*
 * Maps app backup records (AppsDbItem) to and from rows of the "apps" table, so that BaseTable's
 * generic insert, query, flag and location operations can work on apps. toContentValues and
 * cursorToAppInfo must stay mirror images, and both must use the same column names that getColumns
 * declares. When a row is read, cursorToAppInfo also attaches the path of a cached PNG icon for
 * the row's key if one exists. All queries and updates themselves live in BaseTable; this class
 * only supplies the table name, the column schema and the row conversion.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.AppsDbItem;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.database2.BackupSchema;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AppTable extends BaseTable {

	private static AppTable instance = null;

	@Override
	protected final ContentValues toContentValues(CloudItem paramCloudItem) {
		AppsDbItem localAppsDbItem = (AppsDbItem) paramCloudItem;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("key", localAppsDbItem.getName3());
		localContentValues.put("location", Integer.valueOf(localAppsDbItem.getState()));
		localContentValues.put("_group", localAppsDbItem.getKey());
		localContentValues.put("backup_ignore", Integer.valueOf(localAppsDbItem.getProgress()));
		localContentValues.put("backup_checked", Integer.valueOf(localAppsDbItem.getDone()));
		localContentValues.put("restore_ignore", Integer.valueOf(localAppsDbItem.getTotal()));
		localContentValues.put("restore_checked", Integer.valueOf(localAppsDbItem.getErrorCode()));
		localContentValues.put("_delete", Integer.valueOf(localAppsDbItem.getFlags()));
		localContentValues.put("_size", Long.valueOf(localAppsDbItem.getFileSize()));
		localContentValues.put("appName", localAppsDbItem.getAppName());
		localContentValues.put("packageName", localAppsDbItem.getPackageName());
		localContentValues.put("signature", localAppsDbItem.getSignature());
		localContentValues.put("versionName", localAppsDbItem.getVersionName());
		localContentValues.put("versionCode", Integer.valueOf(localAppsDbItem.getVersionCode()));
		return localContentValues;
	}

	@Override
	protected final CloudItem fromCursor(Cursor paramCursor) {
		return cursorToAppInfo(paramCursor);
	}

	@Override
	protected final Object readRow(Cursor paramCursor, int paramInt) {
		return cursorToAppInfo(paramCursor);
	}

	@Override
	public final CloudItem findByKey(String paramString) {
		return findAppByKey(paramString);
	}

	public AppTable(Context paramContext) {
		// Binds this table to the name "apps" in the shared BackupSchema instance.
		super("apps", paramContext, BackupSchema.getInstance());
	}

	private static AppsDbItem cursorToAppInfo(Cursor paramCursor) {
		// Each column is located by name with getColumnIndex, so the cursor must carry every
		// column listed in getColumns; a missing column gives index -1, which is not a valid index
		// for the get call.
		AppsDbItem localAppsDbItem = new AppsDbItem();
		localAppsDbItem.setName(paramCursor.getString(paramCursor.getColumnIndex("key")));
		localAppsDbItem.setState(paramCursor.getInt(paramCursor.getColumnIndex("location")));
		localAppsDbItem.setKey(paramCursor.getString(paramCursor.getColumnIndex("_group")));
		localAppsDbItem.setDone(paramCursor.getInt(paramCursor.getColumnIndex("backup_checked")));
		localAppsDbItem.setProgress(paramCursor.getInt(paramCursor.getColumnIndex("backup_ignore")));
		localAppsDbItem.setErrorCode(paramCursor.getInt(paramCursor.getColumnIndex("restore_checked")));
		localAppsDbItem.setTotal(paramCursor.getInt(paramCursor.getColumnIndex("restore_ignore")));
		localAppsDbItem.setFlags(paramCursor.getInt(paramCursor.getColumnIndex("_delete")));
		localAppsDbItem.setAppName(paramCursor.getString(paramCursor.getColumnIndex("appName")));
		localAppsDbItem.setPackageName(paramCursor.getString(paramCursor.getColumnIndex("packageName")));
		localAppsDbItem.setSignature(paramCursor.getString(paramCursor.getColumnIndex("signature")));
		localAppsDbItem.setVersionName(paramCursor.getString(paramCursor.getColumnIndex("versionName")));
		localAppsDbItem.setVersionCode(paramCursor.getInt(paramCursor.getColumnIndex("versionCode")));
		localAppsDbItem.setFileSize(paramCursor.getLong(paramCursor.getColumnIndex("_size")));
		String str1 = localAppsDbItem.getName3();
		// Every row read makes sure the appres folder under the backup directory exists; the
		// result of mkdirs is not checked.
		String str2 = KPictureDef.backupDir + "/appres/";
		File localFile1 = new File(str2);
		if (!localFile1.exists()) {
			localFile1.mkdirs();
		}
		// cached icon of the app, if one was saved
		String str3 = str2 + "res_" + str1 + ".png";
		// For key "x" the path checked is backupDir + "/appres/res_x.png"; if no such file exists,
		// the icon field is left as AppsDbItem sets it by default.
		if (new File(str3).exists()) {
			localAppsDbItem.setAppIcon(str3);
		}
		return localAppsDbItem;
	}

	@Override
	protected final Map<String, String> getColumns() {
		HashMap localHashMap = new HashMap();
		localHashMap.put("key", "TEXT PRIMARY KEY");
		localHashMap.put("location", "INT");
		localHashMap.put("_group", "TEXT");
		localHashMap.put("backup_ignore", "INT");
		localHashMap.put("backup_checked", "INT");
		localHashMap.put("restore_ignore", "INT");
		localHashMap.put("restore_checked", "INT");
		localHashMap.put("_size", "LONG");
		localHashMap.put("_delete", "INT");
		localHashMap.put("appName", "TEXT");
		localHashMap.put("packageName", "TEXT");
		localHashMap.put("signature", "TEXT");
		localHashMap.put("versionName", "TEXT");
		localHashMap.put("versionCode", "INT");
		return localHashMap;
	}

	@Override
	public final void updateLocation(String paramString, int paramInt, boolean paramBoolean) {
		super.updateLocation(paramString, paramInt, paramBoolean);
	}

	public final AppsDbItem findAppByKey(String paramString) {
		// Calls BaseTable's findByKey directly and casts the result; this works because fromCursor
		// in this class always builds AppsDbItem objects.
		return (AppsDbItem) super.findByKey(paramString);
	}
}
