/*
 * Saves and reads device-sampling records in a database named MobileInfo. Each save method checks
 * tableExists, creates its table if absent, then builds an INSERT whose values pass through quote.
 * query derives the table name from the class's simple name, which matches the names the save
 * methods use, selects rows with the caller's condition and maps columns back into the holder
 * classes.
 */
package com.drarivik.user.core.sdk.phoneinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public final class PhoneInfoDao {

	private DbManager dbManager;
	private Context context;

	private static PhoneInfoDao dao = null;
	final String tablePrefix = "MobileInfo";
	final String screenVoTable = tablePrefix + "_ScreenVo";
	final String batteryVoTable = tablePrefix + "_BatteryVo";
	final String basePhoneInfoTable = tablePrefix + "_BasePhoneInfo";
	final String cpuVoTable = tablePrefix + "_CpuVo";

	private PhoneInfoDao(Context context) {
		this.context = context;
		dbManager = DbManager.getInstance(context, tablePrefix);
	}

	/**
	 * The first context is kept for the life of the instance.
	 */
	public static PhoneInfoDao getInstance(Context context) {
		if (dao == null) {
			dao = new PhoneInfoDao(context);
		}
		return dao;
	}

	public final void saveScreenVo(ScreenVo sv) {
		// tableExists caches only positive answers, so once the table has been seen, later saves
		// skip this CREATE.
		if (!dbManager.tableExists(screenVoTable)) {
			String sql = "CREATE TABLE IF NOT EXISTS"
					+ " "
					+ screenVoTable
					+ " ( uuid TEXT PRIMARY KEY,action,time,durationTime )";
			dbManager.execSql(sql);
		}

		String sql = "INSERT INTO " + screenVoTable + " (uuid,action,time,durationTime) "
		+ "VALUES ( " + quote(sv.getUuid()) + ","
				+ quote(sv.getAction()) + ","
				+ quote(sv.getTime()) + ","
				+ quote(sv.getDurationTime()) + ")";
		dbManager.execSql(sql);
	}

	public final void saveBatteryVo(BatteryVo bv) {

		if (!dbManager.tableExists(batteryVoTable)) {
			String sql = "CREATE TABLE IF NOT EXISTS"
					+ " "
					+ batteryVoTable
					+ " ( curTime TEXT PRIMARY KEY,curBatteryLv,action )";
			dbManager.execSql(sql);
		}

		String sql = "INSERT INTO " + batteryVoTable + " (curBatteryLv,curTime,action) "
		+ "VALUES ( " + quote(bv.getBatteryLevel()) + ","
				+ quote(bv.getTime()) + ","
				+ quote(bv.getAction()) + ")";
		dbManager.execSql(sql);
	}

	// the existence check and the rows both use cpuVoTable, the table that query reads for CpuVo
	public final void saveCpuVo(CpuVo cv){
		if (!dbManager.tableExists(cpuVoTable)) {
			try {
				String sql = "CREATE TABLE IF NOT EXISTS"
						+ " "
						+ cpuVoTable
						+ " ( time TEXT PRIMARY KEY,totalFlowData,cpuTem )";
				dbManager.execSql(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		String sql = " INSERT INTO " + cpuVoTable + " "
				+ "(time,totalFlowData,cpuTem) "
				+ "VALUES ("  + quote(cv.getTime()) + ","
				+ quote(cv.getTotalFlowData()) + ","
				+ quote(cv.getCpuTemperature()) + ")";
		try {
			dbManager.execSql(sql);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inside, so it's becomes
	 * 'it''s'; a null field becomes the text 'null' because of String.valueOf.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private static <T> String tableNameOf(Class<T> clazz) {
		String className = clazz.getSimpleName();
		// For ScreenVo this gives MobileInfo_ScreenVo, the same string as screenVoTable.
		return "MobileInfo_" + className;
	}

	/**
	 * Returns null when the table is missing, an empty list when the query fails, and otherwise
	 * one entry per row. whereCls follows " where " unchanged, so it must be a complete condition,
	 * such as "1=1" for every row.
	 */
	public final <T> List query(String whereCls, Class<T> clazz) {

		List results = null;

		if (!dbManager.tableExists(tableNameOf(clazz))) {
			return null;
		}
		results = new ArrayList();
		String sql = "select * from " + tableNameOf(clazz) + " where "
				+ whereCls;
		Cursor cursor = dbManager.rawQuery(sql, new String[0]);
		if (cursor == null) {
			return results;
		}

		try {
			int count = cursor.getCount();
			if (count > 0) {
				boolean moved = cursor.moveToFirst();
				if (moved) {
					do {
						Object obj = null;
						if (clazz.equals(ScreenVo.class)) {
							obj = new ScreenVo(getColumnValue(cursor, "action"),
									getColumnValue(cursor, "time"),
									getColumnValue(cursor, "uuid"),
									getColumnValue(cursor, "durationTime"));
						} else if (clazz.equals(CpuVo.class)){
							// The stored column cpuTem feeds the temperature argument; the
							// constructor order differs from the insert's column order.
							obj = new CpuVo(getColumnValue(cursor,"time"),
									getColumnValue(cursor,"cpuTem"),
									getColumnValue(cursor,"totalFlowData"));
						} else if (clazz.equals(BatteryVo.class)) {
							// Columns are passed in BatteryVo's constructor order: time, action,
							// level.
							obj = new BatteryVo(getColumnValue(cursor, "curTime"),
									getColumnValue(cursor, "action"),
									getColumnValue(cursor, "curBatteryLv"));
						}else if (clazz.equals(BasePhoneInfo.class)){
							obj = new BasePhoneInfo(getColumnValue(cursor,"version"),
									getColumnValue(cursor,"language"),
									getColumnValue(cursor,"uuid"),
									getColumnValue(cursor,"screenHight"),
									getColumnValue(cursor,"screenWidth"),
									getColumnValue(cursor,"rom"),
									getColumnValue(cursor,"ram"),
									getColumnValue(cursor,"cameraMaxSize"),
									getColumnValue(cursor,"power"),
									getColumnValue(cursor,"mManufacturerName"),
									getColumnValue(cursor,"mModelName"),
									getColumnValue(cursor,"screenInch"));
						}
						// unknown classes add a null entry
						results.add(obj);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}

		return results;

	}

	private static String getColumnValue(Cursor cursor, String columnName) {
		// Reads the column by name, so the mapping does not depend on the column order SELECT *
		// returns.
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
}
