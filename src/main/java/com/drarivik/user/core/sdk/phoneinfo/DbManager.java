/*
 * Opens one SQLite database per name and runs raw SQL on it for PhoneInfoDao. getInstance builds a
 * DbConfig, and getOrCreate caches the manager by database name, so the first config for a name
 * decides how it is opened. Statements and queries catch their own exceptions, so failures show up
 * only as log output or a null cursor. tableExists puts a cache of positive results in front of a
 * sqlite_master lookup.
 */
package com.drarivik.user.core.sdk.phoneinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DbManager {
	private DbConfig config = null;
	private SQLiteDatabase database;

	private DbManager(DbConfig config) {
		// A non-blank password selects a direct file open, with that value used as the parent
		// directory of the database file; otherwise the helper opens it and may run its upgrade
		// step.
		if (config.getPassword() != null
				&& config.getPassword().trim().length() > 0) {
			database = openDatabase(config.getPassword(), config.getDbName());
		} else {
			DbOpenHelper dbOpenHelper = new DbOpenHelper(this, config
					.getContext().getApplicationContext(), config.getDbName(),
					config.getVersion(), config.getListener());

			database = dbOpenHelper.getWritableDatabase();
		}
		this.config = config;
	}

	private static HashMap<String, DbManager> instances = new HashMap<String, DbManager>();

	/**
	 * synchronized so two threads asking for the same name cannot each create a manager.
	 */
	private synchronized static DbManager getOrCreate(DbConfig config) {
		DbManager dao = instances.get(config.getDbName());
		if (dao == null) {
			dao = new DbManager(config);
			instances.put(config.getDbName(), dao);
		}
		return dao;
	}

	public static DbManager getInstance(Context context, String dbName) {

		DbConfig config = new DbConfig();
		config.setContext(context);
		config.setDbName(dbName);
		return getOrCreate(config);
	}

	public void execSql(String sql) {
		boolean exeSql = false;
		if (sql != null && sql.length() > 0) {
			exeSql = true;
		}
		if (exeSql) {
			logSql(sql);
			// Errors are printed and swallowed, so callers such as the DAO cannot tell whether a
			// CREATE or INSERT ran.
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("PhoneInfoDb", "sava error:sqlInfo is null");
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Returns null when the query throws; callers must check.
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}


	/**
	 * Only true results are stored, and nothing here removes an entry, so a missing table is
	 * looked up again on each call.
	 */
	Map<String, Boolean> tableExistsCache = new HashMap<String, Boolean>();

	public boolean tableExists(String tableName) {
		Cursor cursor = null;
		try {
			if (tableExistsCache != null
					&& tableExistsCache.get(tableName) != null
					&& tableExistsCache.get(tableName)) {
				return true;
			}
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name = ? ";
			logSql(sql);
			cursor = database.rawQuery(sql, new String[] { tableName });
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					tableExistsCache.put(tableName, true);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	private void logSql(String sql) {
		if (config != null && config.isDebug()) {
			Log.d("Debug SQL", ">>>>>>  " + sql);
		}
	}

	private static SQLiteDatabase openDatabase(String pathStr, String dbName) {

		SQLiteDatabase database = null;
		File file = new File(pathStr, dbName);
		// A missing file is created first; if creation returns false or throws, null is returned.
		if (!file.exists()) {
			try {
				if (file.createNewFile()) {
					database = SQLiteDatabase.openOrCreateDatabase(file, null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
		}

		return database;
	}

	public static void dropAllTables(SQLiteDatabase db) {
		Cursor c = db
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
						null);
		if (c != null) {
			while (c.moveToNext()) {
				String tableName = c.getString(0);
				db.execSQL("DROP TABLE " + tableName);
			}
		}
		if (c != null)
			c.close();
	}

}
