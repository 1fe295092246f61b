/*
 * Stores calendar rows in the "calendars" table of the shared BackupSchema, converting them to and
 * from CalendarRecord objects. readRow maps every column into a record, and toContentValues does
 * the reverse without _id, so SQLite assigns _id on insert and updates leave it unchanged. A
 * status value of 1 marks an active row, which is what most lookups filter on, and deleteInactive
 * removes rows with status 2. The queries build SQL strings directly and double single quotes in
 * string arguments, while getColorMap and queryInts walk their cursors by hand and close them in
 * finally blocks.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.model.CalendarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历表
 * 
 */
public class CalendarDao extends BaseDao {

	private static CalendarDao INSTANCE;

	/**
	 * Binds this DAO to the "calendars" table.
	 */
	public CalendarDao(Context context) {
		super("calendars", context, BackupSchema.getInstance());
	}

	@Override
	protected final Map<String, String> getColumns() {
		Map<String, String> columns = new HashMap<String, String>();
		columns.put("_id", "INTEGER PRIMARY KEY");
		columns.put("calendar_id", "INT");
		columns.put("account_name", "TEXT");
		columns.put("account_type", "TEXT");
		columns.put("_sync_id", "TEXT");
		columns.put("dirty", "INT");
		columns.put("name", "TEXT");
		columns.put("calendar_displayName", "TEXT");
		columns.put("calendar_color", "LONG");
		columns.put("calendar_color_index", "TEXT");
		columns.put("calendar_access_level", "INT");
		columns.put("visible", "INT");
		columns.put("sync_events", "INT");
		columns.put("calendar_location", "TEXT");
		columns.put("calendar_timezone", "TEXT");
		columns.put("ownerAccount", "TEXT");
		columns.put("isPrimary", "INT");
		columns.put("canOrganizerRespond", "INT");
		columns.put("canModifyTimeZone", "INT");
		columns.put("canPartiallyUpdate", "INT");
		columns.put("maxReminders", "INT");
		columns.put("allowedReminders", "INT");
		columns.put("allowedAvailability", "TEXT");
		columns.put("allowedAttendeeTypes", "TEXT");
		columns.put("deleted", "INT");
		columns.put("cal_data1", "TEXT");
		columns.put("cal_data2", "TEXT");
		columns.put("cal_data3", "TEXT");
		columns.put("cal_data4", "TEXT");
		columns.put("cal_data5", "TEXT");
		columns.put("cal_data6", "TEXT");
		columns.put("cal_data7", "TEXT");
		columns.put("cal_data8", "TEXT");
		columns.put("cal_data9", "TEXT");
		columns.put("cal_data10", "TEXT");
		columns.put("key", "TEXT");
		columns.put("status", "INT");
		columns.put("change_key", "TEXT");
		return columns;
	}

	@Override
	protected final Object readRow(Cursor c, int index) {
		// Builds one record from the current cursor row, reading each column by name. The row
		// index is ignored, and nothing here catches exceptions, so a read error reaches the
		// caller.
		CalendarRecord record = new CalendarRecord();
		record.setId(c.getInt(c.getColumnIndex("_id")));
		record.setCalendarId(c.getInt(c.getColumnIndex("calendar_id")));
		record.setAccountName(c.getString(c.getColumnIndex("account_name")));
		record.setAccountType(c.getString(c.getColumnIndex("account_type")));
		record.setSyncId(c.getString(c.getColumnIndex("_sync_id")));
		record.setDirty(c.getInt(c.getColumnIndex("dirty")));
		record.setName(c.getString(c.getColumnIndex("name")));
		record.setCalendarDisplayName(c.getString(c.getColumnIndex("calendar_displayName")));
		record.setCalendarColor(c.getLong(c.getColumnIndex("calendar_color")));
		record.setCalendarColorIndex(c.getString(c.getColumnIndex("calendar_color_index")));
		record.setCalendarAccessLevel(c.getInt(c.getColumnIndex("calendar_access_level")));
		record.setVisible(c.getInt(c.getColumnIndex("visible")));
		record.setSyncEvents(c.getInt(c.getColumnIndex("sync_events")));
		record.setCalendarLocation(c.getString(c.getColumnIndex("calendar_location")));
		record.setCalendarTimeZone(c.getString(c.getColumnIndex("calendar_timezone")));
		record.setOwnerAccount(c.getString(c.getColumnIndex("ownerAccount")));
		record.setIsPrimary(c.getInt(c.getColumnIndex("isPrimary")));
		record.setCanOrganizerRespond(c.getInt(c.getColumnIndex("canOrganizerRespond")));
		record.setCanModifyTimeZone(c.getInt(c.getColumnIndex("canModifyTimeZone")));
		record.setCanPartiallyUpdate(c.getInt(c.getColumnIndex("canPartiallyUpdate")));
		record.setMaxReminders(c.getInt(c.getColumnIndex("maxReminders")));
		record.setAllowedReminders(c.getString(c.getColumnIndex("allowedReminders")));
		record.setAllowedAvailability(c.getString(c.getColumnIndex("allowedAvailability")));
		record.setAllowedAttendeeTypes(c.getString(c.getColumnIndex("allowedAttendeeTypes")));
		record.setDeleted(c.getInt(c.getColumnIndex("deleted")));
		record.setCalData1(c.getString(c.getColumnIndex("cal_data1")));
		record.setCalData2(c.getString(c.getColumnIndex("cal_data2")));
		record.setCalData3(c.getString(c.getColumnIndex("cal_data3")));
		record.setCalData4(c.getString(c.getColumnIndex("cal_data4")));
		record.setCalData5(c.getString(c.getColumnIndex("cal_data5")));
		record.setCalData6(c.getString(c.getColumnIndex("cal_data6")));
		record.setCalData7(c.getString(c.getColumnIndex("cal_data7")));
		record.setCalData8(c.getString(c.getColumnIndex("cal_data8")));
		record.setCalData9(c.getString(c.getColumnIndex("cal_data9")));
		record.setCalData10(c.getString(c.getColumnIndex("cal_data10")));
		record.setStatus(c.getInt(c.getColumnIndex("status")));
		record.setUniqueKey(c.getString(c.getColumnIndex("key")));
		record.setChangeKey(c.getString(c.getColumnIndex("change_key")));
		return record;
	}

	/**
	 * Creates the DAO on the first call and returns the same object afterwards, so only the first
	 * caller's context is kept.
	 */
	public static CalendarDao getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new CalendarDao(context);
		}

		return INSTANCE;
	}

	/**
	 * Copies every column except _id. Because _id is an INTEGER PRIMARY KEY, SQLite assigns it on
	 * insert, and updateRecord can target a row by _id without changing it.
	 */
	private static ContentValues toContentValues(CalendarRecord record) {
		ContentValues values = new ContentValues(20);
		values.put("calendar_id", record.getCalendarId());
		values.put("account_name", record.getAccountName());
		values.put("account_type", record.getAccountType());
		values.put("_sync_id", record.getSyncId());
		values.put("dirty", record.getDirty());
		values.put("name", record.getName());
		values.put("calendar_displayName", record.getCalendarDisplayName());
		values.put("calendar_color", record.getCalendarColor());
		values.put("calendar_color_index", record.getCalendarColorIndex());
		values.put("calendar_access_level", record.getCalendarAccessLevel());
		values.put("visible", record.getVisible());
		values.put("sync_events", record.getSyncEvents());
		values.put("calendar_location", record.getCalendarLocation());
		values.put("calendar_timezone", record.getCalendarTimeZone());
		values.put("ownerAccount", record.getOwnerAccount());
		values.put("isPrimary", record.getIsPrimary());
		values.put("canOrganizerRespond", record.getCanOrganizerRespond());
		values.put("canModifyTimeZone", record.getCanModifyTimeZone());
		values.put("canPartiallyUpdate", record.getCanPartiallyUpdate());
		values.put("maxReminders", record.getMaxReminders());
		values.put("allowedReminders", record.getAllowedReminders());
		values.put("allowedAvailability", record.getAllowedAvailability());
		values.put("allowedAttendeeTypes", record.getAllowedAttendeeTypes());

		values.put("deleted", record.getDeleted());
		values.put("cal_data1", record.getCalData1());
		values.put("cal_data2", record.getCalData2());
		values.put("cal_data3", record.getCalData3());
		values.put("cal_data4", record.getCalData4());
		values.put("cal_data5", record.getCalData5());
		values.put("cal_data6", record.getCalData6());
		values.put("cal_data7", record.getCalData7());
		values.put("cal_data8", record.getCalData8());
		values.put("cal_data9", record.getCalData9());
		values.put("cal_data10", record.getCalData10());

		values.put("key", record.getUniqueKey());
		values.put("status", record.getStatus());
		values.put("change_key", record.getChangeKey());
		return values;
	}

	public final void insertAll(List<CalendarRecord> list) {
		// A null or empty list returns before the database is opened.
		if (list == null || list.size() == 0)
			return;
		SQLiteDatabase db = getDatabase();
		try {
			// All inserts commit together. SQLiteDatabase.insert reports a failed row by returning
			// -1 rather than throwing, so such a row is skipped while the others still commit, but
			// an exception before setTransactionSuccessful rolls back the whole batch.
			db.beginTransaction();
			for (CalendarRecord r : list) {
				ContentValues values = toContentValues(r);
				db.insert("calendars", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			try {
				// Exceptions from ending the transaction are swallowed, so the caller is not told
				// whether the commit succeeded.
				db.endTransaction();
			} catch (Exception ex) {
			}
		}
	}

	public final void updateRecord(CalendarRecord record) {
		// The update matches the row by its _id, e.g. "_id=12", and writes every other column from
		// the record.
		String where = "_id=" + record.getId();
		update2(toContentValues(record), where, null);
	}
	
	public final CalendarRecord findByKey(String key) {
		
		// Only active rows (status 1) match, and quotes are doubled, so O'Neil becomes 'O''Neil'.
		// String.valueOf turns a null key into the text "null", which then becomes the value
		// searched for.
		return  (CalendarRecord) queryFirst(COLUMNS_ALL, "key='" + String.valueOf(key).replace("'", "''")
				+ "' AND status=1", null);
	}

	/**
	 * 删除无效数据
	 */
	public final void deleteInactive() {
		StringBuilder where = new StringBuilder();
		where.append("status").append("=").append(2);

		deleteWhere(where.toString(), (String[]) null);
	}

	public final long countActive() {
		StringBuilder sql = new StringBuilder();
		// Counts the rows with status 1.
		sql.append("status").append("=").append(1);

		return countWhere(sql.toString());
	}
	
	/**
	 * 
	 * @param id 小于0时返回null
	 */
	public final CalendarRecord findByCalendarId(int id) {
		
		// A negative id returns null without running a query. Otherwise the result is the first
		// active row with that calendar_id.
		return id >= 0 ? ((CalendarRecord) queryFirst(COLUMNS_ALL, "calendar_id = "
				+ id + " AND status=1", null)) : null;
	}
	
    /**
     * 读取 key|status 到日历颜色的映射
     */
    public final HashMap<String, Integer> getColorMap() {
		Cursor cursor = null;
		HashMap<String, Integer> items = new HashMap<String, Integer>();
		StringBuffer buffer = new StringBuffer();
		// Reads all rows, whatever their status, so the same key can appear under more than one
		// status.
		buffer.append("SELECT ").append("key").append(",")
				.append("status").append(",").append("calendar_color")
				.append(" FROM ").append("calendars");

		try {
			cursor = getDatabase().rawQuery(buffer.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String key = cursor.getString(0);
					int status = cursor.getInt(1);
					int color = cursor.getInt(2);
					// The map key joins key and status with "|", so key abc with status 1 gives
					// "abc|1". A later row with the same pair replaces the earlier value.
					items.put(new StringBuffer().append(key).append("|")
							.append(status).toString(), color);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// On error the failure is logged and the entries collected so far are still returned.
			KLog.error(KLogFeature.alone,
					"CalendarDAO." + "getCalendarColor" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * 查找整形列表数据
	 * 
	 * @param column
	 *            字段列
	 * @param selection
	 *            查找条件
	 */
	private List<Integer> queryInts(String column, String selection) {
		Cursor cursor = null;
		List<Integer> items = new ArrayList<Integer>();
		try {
			// Reads one integer column from every row that matches the selection. Errors are
			// logged, the list gathered up to that point is returned, and the cursor is always
			// closed.
			cursor = query2(new String[] { column }, selection, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					items.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			KLog.error(KLogFeature.alone, "CalendarDAO." + "queryForInts"
					+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
	
	public final List<Integer> getActiveCalendarIds() {
		StringBuilder sql = new StringBuilder();
		// There is no DISTINCT, so a calendar_id held by several active rows appears once for each
		// row.
		sql.append("status=")
				.append(1);
		return queryInts("calendar_id", sql.toString());
	}

	public final CalendarRecord findChanged(int calendarId, String changeKey) {
		
		// Finds the first active row for the calendar whose change_key differs from the given one.
		// Under SQL rules a row whose change_key is NULL fails the != test and is not returned.
		return ((CalendarRecord) queryFirst(COLUMNS_ALL, "calendar_id="
				+ calendarId + " AND change_key!='"
				+ String.valueOf(changeKey).replace("'", "''") + "' AND status=1", null));
	}
	
	/**
	 * 找到有效的数据, 即status值 = 1
	 */
	public final List<CalendarRecord> getActive() {
		StringBuilder selection = new StringBuilder();
		selection.append("status=").append(1);
		// Returns all rows with status 1 as CalendarRecord objects.
		List<CalendarRecord> backups = queryList(COLUMNS_ALL, selection.toString(), null, null);
		return backups;
	}
	
	/**
	 * 按_id列表删除数据
	 */
	public final void deleteByIds(List<Integer> ids) {
		if(ids == null || ids.size() == 0) {
			return;
		}

		String where;
		if (ids.size() != 0) {
			// Each id is quoted and followed by a comma, and the last comma is then removed, so
			// ids 3 and 7 give "_id IN ('3','7')".
			StringBuilder builder = new StringBuilder().append("_id").append(" IN (");
			for (Integer id : ids) {
				builder.append("'").append(id).append("',");
			}
			where = builder.deleteCharAt(builder.lastIndexOf(",")).append(")").toString();
		} else {
			where = "1=1";
		}
		deleteWhere(where, (String[]) null);
	}
}
