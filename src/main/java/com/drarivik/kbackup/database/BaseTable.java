/*
 * Generic base for SQLite tables of CloudItem rows keyed by a text "key" column, built on BaseDao.
 * Each row's "location" is a bit mask (1, 2, or 3 for both), and each row has three 0/1 flags:
 * backup_checked, restore_checked and _delete. Subclasses supply the conversion between rows and
 * items, and the methods here merge incoming items by OR-ing location bits, drop one bit or delete
 * the row, toggle flags, and compute counts and size sums. Integer mode arguments usually mean 1 =
 * backup_checked, 2 = restore_checked and 3 = _delete, but the codes differ from method to method.
 * Batch writes run in one transaction and swallow exceptions, so a failure rolls back the whole
 * batch silently.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTable<T extends CloudItem> extends BaseDao {

	/**
	 * Keeps the constructor's context for subclasses; it is not read anywhere in this class.
	 */
	protected Context context2 = null;
	/**
	 * Table name used to build raw SQL in several methods; other methods use BaseDao's
	 * getTableName instead.
	 */
	protected String tableName2 = "";

	/**
	 * Produces the insert row for insertItem, so its keys must match the subclass's column schema.
	 */
	protected abstract ContentValues toContentValues(T paramT);

	protected abstract T fromCursor(Cursor paramCursor);

	@Override
	protected Object readRow(Cursor paramCursor, int paramInt) {
		return fromCursor(paramCursor);
	}

	public BaseTable(String tableName, Context paramContext, BackupSchema paramClass) {
		super(tableName, paramContext, paramClass);
		this.tableName2 = tableName;
		this.context2 = paramContext;
	}

	public final List<T> getAll() {
		return queryAll();
	}

	protected T findByKey(String paramString) {
		// sqlEscapeString quotes the key and doubles any quotes inside it, so a'b becomes 'a''b'.
		// The result is cast without a check to T.
		return (T) queryFirst(null, "key = " + DatabaseUtils.sqlEscapeString(paramString), null);
	}

	/**
	 * Counts rows whose key is in the list and whose location has bit 2 set (2 or 3). A null list
	 * or any exception gives 0.
	 */
	public final int countRestorable(List<String> paramList) {
		try {
			if (paramList != null) {
				String str = inIterableFlag("key", true, paramList);
				// countRows fetches every matching row with select * and counts the cursor, rather
				// than using SQL COUNT.
				return countRows("select * from " + getTableName() + " where " + str + " AND location & 2 > 0");
			}
		} catch (Exception localException) {
		}
		return 0;
	}

	/**
	 * Returns key-to-item for rows whose location equals paramInt, for 1 to 3 only; any other
	 * value leaves the selection empty. If two items share a getName3 value, the later one wins.
	 */
	public final Map<String, T> placeholders(int paramInt) {
		String str = "";
		if (paramInt == 1) {
			str = "location = " + paramInt;
		}
		if (paramInt == 2) {
			str = "location = " + paramInt;
		}
		if (paramInt == 3) {
			str = "location = " + paramInt;
		}
		List<T> localArrayList = queryList(null, str, null, null);
		Map<String, T> localHashMap = new HashMap<String, T>();
		for (T item : localArrayList) {
			localHashMap.put(item.getName3(), item);
		}
		return localHashMap;
	}

	/**
	 * A null or empty array returns null, not an empty list, and so does any query failure, so
	 * callers must check for null.
	 */
	public List<T> queryByKeys(String[] paramArrayOfString) {
		if ((paramArrayOfString != null) && (paramArrayOfString.length != 0)) {
			try {
				String str2 = inStringsQuoted("key", paramArrayOfString);
				String str3 = getTableName();
				return toList(getDatabase().rawQuery("select * from " + str3 + " where " + str2, null));
			} catch (Exception localException) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * True makes sumSizeChecked and sumSizeWhere use SQL sum(_size); a subclass returning false
	 * switches them to count × getTables().
	 */
	public boolean usesSqlSum() {
		return true;
	}

	/**
	 * Extra size added per counted row in the sum methods. With 0 here the sums are just
	 * sum(_size); an override returning 10 with 3 rows totalling 500 would yield 530.
	 */
	public long getTables() {
		return 0;
	}

	/**
	 * Modes are 1 = backup_checked, 2 = restore_checked and 3 = _delete; any other value leaves
	 * the selection empty.
	 */
	public List<T> listByChecked(int paramInt) {
		String str = "";
		if (paramInt == 3) {
			str = "_delete = 1 ";
		}
		if (paramInt == 2) {
			str = "restore_checked = 1 ";
		}
		if (paramInt == 1) {
			str = "backup_checked = 1 ";
		}
		return queryList(null, str, null, null);
	}

	/**
	 * paramBoolean also includes rows with both bits set, so (1, true) selects "location = 1 or
	 * location = 3". 100 passes a null selection, 3 matches only location 3, and the flag has no
	 * effect for 3.
	 */
	public final List<T> listByLocation(int paramInt, boolean paramBoolean) {
		String str = "";
		if (paramInt == 1) {
			str = "location = 1";
			if (paramBoolean) {
				str = "location = 1" + " or location = 3";
			}
		}
		if (paramInt == 2) {
			str = "location = 2";
			if (paramBoolean) {
				str = "location = 2" + " or location = 3";
			}
		}
		if (paramInt == 100) {
			str = null;
		}
		if (paramInt == 3) {
			str = "location = 3";
		}
		return queryList(null, str, null, null);
	}

	/**
	 * Matches rows by _id rather than key. Modes are 2 = restore_checked and 3 or 4 = _delete; any
	 * other value sets backup_checked. The value is written as the text "1" or "0", which the INT
	 * column affinity converts to an integer. An exception anywhere, including a null array,
	 * abandons the whole batch.
	 */
	public final void updateCheckedByIds(long[] paramArrayOfLong, int paramInt, boolean paramBoolean) {
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (int i = 0; i < paramArrayOfLong.length; i++) {
				long l = paramArrayOfLong[i];
				ContentValues localContentValues = new ContentValues();
				String str1 = "backup_checked";
				if (paramInt == 2) {
					str1 = "restore_checked";
				}
				if ((paramInt == 3) || (paramInt == 4)) {
					str1 = "_delete";
				}
				String str2 = paramBoolean ? "1" : "0";
				localContentValues.put(str1, str2);
				String str3 = "_id = " + l;
				update2(localContentValues, str3, null);
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
			return;
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * Mode codes differ from updateCheckedByIds: 1 = backup_checked, 2 = restore_checked, 4 =
	 * _delete. For 3 or any other value nothing is put into the ContentValues.
	 */
	public final void updateFlagsByKeys(String[] paramArrayOfString, int paramInt, boolean paramBoolean) {
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (String k : paramArrayOfString) {
				ContentValues localContentValues = new ContentValues();
				String str1 = "0";
				if (paramBoolean) {
					str1 = "1";
				}
				if (paramInt == 1) {
					String str2 = "backup_checked";
					localContentValues.put(str2, str1);
				}
				if (paramInt == 2) {
					String str3 = "restore_checked";
					localContentValues.put(str3, str1);
				}
				if (paramInt == 4) {
					String str4 = "_delete";
					localContentValues.put(str4, str1);
				}
				String str5 = "key = " + DatabaseUtils.sqlEscapeString(k);
				update2(localContentValues, str5, null);
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * Sets location and resets the check flags to fit it. 1 or 3 clears both flags, 2 clears
	 * backup_checked and sets restore_checked, and any other value writes only location.
	 * paramBoolean matches on the special_key column instead of key. It is called from inside
	 * other methods' transactions and opens none of its own.
	 */
	protected void updateLocation(String paramString, int paramInt, boolean paramBoolean) {
		ContentValues localContentValues = new ContentValues();
		if (paramInt == 3) {
			localContentValues.put("backup_checked", "0");
			localContentValues.put("restore_checked", "0");
		}
		if (paramInt == 1) {
			localContentValues.put("backup_checked", "0");
			localContentValues.put("restore_checked", "0");
		}
		if (paramInt == 2) {
			localContentValues.put("backup_checked", "0");
			localContentValues.put("restore_checked", "1");
		}
		localContentValues.put("location", Integer.valueOf(paramInt));
		String str = "key = " + DatabaseUtils.sqlEscapeString(paramString);
		if (paramBoolean) {
			str = "special_key = " + DatabaseUtils.sqlEscapeString(paramString);
		}
		update2(localContentValues, str, null);
	}

	/**
	 * Applies updateLocation to every key in one transaction, so one failure rolls back all of
	 * them.
	 */
	public final void updateLocationByKeys(List<String> paramList, int paramInt, boolean paramBoolean) {
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (String str : paramList) {
				updateLocation(str, paramInt, paramBoolean);
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * Modes 1 to 3 as in listByChecked; any other value returns 0 without a query.
	 */
	public final int countChecked(int paramInt) {
		int i = 0;
		if (paramInt == 1) {
			i = countWhere2("backup_checked = 1 ");
		}
		if (paramInt == 2) {
			i = countWhere2("restore_checked = 1 ");
		}
		if (paramInt == 3) {
			i = countWhere2("_delete = 1 ");
		}
		return i;
	}

	/**
	 * In the SQL path, three backup_checked rows with _size 100, 200 and 300 give sum 600 and
	 * count 3, so the result is 0 × 3 + 600 = 600. Modes other than 1 and 2 return 0. Any query
	 * error also yields 0.
	 */
	public final long sumSizeChecked(int paramInt) {
		long l2 = 0;
		if (usesSqlSum()) {
			String str1 = "";
			if (paramInt == 1) {
				str1 = "select sum(_size), count(*) from " + this.tableName2 + " where backup_checked = 1";
			}
			if (paramInt == 2) {
				str1 = "select sum(_size), count(*) from " + this.tableName2 + " where restore_checked = 1";
			}
			if (!str1.isEmpty()) {
				l2 = 0;
				Cursor cursor = null;
				try {
					cursor = getDatabase().rawQuery(str1, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int i = cursor.getInt(1);
						long l = cursor.getLong(0);
						l2 = (long) getTables() * (long) i + l;
					}
				} catch (Exception localException) {
					l2 = 0;
				}
				if (cursor != null) {
					cursor.close();
				}
			}

		} else {
			// Non-SQL path: size is just the checked count times getTables(), with _size ignored;
			// countChecked also accepts mode 3 here.
			int i2 = countChecked(paramInt);
			long l3;
			long l4;
			try {
				l3 = getTables();
				l4 = l3 * i2;
				l2 = l4;
			} catch (Exception localException2) {
				l2 = 0;
			}
		}
		return l2;
	}

	/**
	 * Snapshot of key (or special_key when paramBoolean) to location for all rows. An error
	 * partway through returns whatever was read before it.
	 */
	protected final Map<String, Integer> locationMap(boolean paramBoolean) {
		HashMap<String, Integer> localHashMap = new HashMap<String, Integer>();
		Cursor localCursor;
		if (paramBoolean) {
			localCursor = query2(new String[] { "special_key", "location" }, null, null);
		} else {
			localCursor = query2(new String[] { "key", "location" }, null, null);
		}
		try {
			if (localCursor != null) {
				while (true) {
					if (!localCursor.moveToNext()) {
						break;
					}
					String str = localCursor.getString(0);
					int i = localCursor.getInt(1);
					localHashMap.put(str, Integer.valueOf(i));
				}
			}
		} catch (Exception localException) {
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}
		return localHashMap;
	}

	public final void clearDeleteFlags() {
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			String str = "update " + this.tableName2 + " set _delete = 0 where _delete = 1";
			localSQLiteDatabase.execSQL(str);
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * Only touches rows whose location is exactly 2 and that are not backup_checked; rows with
	 * location 3 are left alone.
	 */
	public final void setRestoreChecked(boolean paramBoolean) {
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			if (paramBoolean) {
				String str1 = "update " + this.tableName2 + " set restore_checked = 1 where restore_checked = 0 and location = 2 and backup_checked != 1";
				getDatabase().execSQL(str1);
			} else {
				String str2 = "update " + this.tableName2 + " set restore_checked = 0 where restore_checked = 1 and location = 2 and backup_checked != 1";
				getDatabase().execSQL(str2);
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * For true the statement is "update T set backup_checked = 1 where backup_checked = 0 and
	 * location = 1"; false swaps the 1 and 0. Only rows with location exactly 1 are affected.
	 */
	public final void setBackupChecked(boolean paramBoolean) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("update ");
		localStringBuilder.append(this.tableName2);
		localStringBuilder.append(" set ");
		String str = "backup_checked";
		Object localObject = (paramBoolean) ? " = 1 " : " = 0 ";
		localStringBuilder.append(str).append((String) localObject);
		localStringBuilder.append(" where backup_checked");
		localObject = (paramBoolean) ? " = 0 " : " = 1 ";
		localStringBuilder.append((String) localObject);
		localStringBuilder.append(" and location = 1");

		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			getDatabase().execSQL(localStringBuilder.toString());
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * A single statement with no transaction that checks for backup every row whose location is
	 * exactly 1; errors are ignored.
	 */
	public final void checkAllLocal() {
		try {
			String localStringBuilder = "update " + this.tableName2 + " set backup_checked = 1 where location = 1";
			getDatabase().execSQL(localStringBuilder);
			return;
		} catch (Exception localException) {
		}
	}

	/**
	 * Sets backup_checked, not restore_checked, on rows whose location is exactly 2.
	 */
	public final void checkAllRemote() {
		try {
			String localStringBuilder = "update " + this.tableName2 + " set backup_checked = 1 where location = 2";
			getDatabase().execSQL(localStringBuilder);
			return;
		} catch (Exception localException) {
		}
	}

	public final void resetChecks() {
		// First, every key with bit 2 is passed to removeFromRestore: location-2 rows are deleted,
		// and location-3 rows become 1 with both flags cleared. checkAllLocal must run after that
		// so these downgraded rows are also marked backup_checked.
		removeFromRestore(keysRemote());
		checkAllLocal();
	}

	/**
	 * Counts by fetching only the key column for the selection and taking the cursor's row count;
	 * errors give 0.
	 */
	private int countWhere2(String paramString) {
		int i = 0;
		Cursor localCursor = query2(new String[] { "key" }, paramString, null);
		try {
			if (localCursor != null) {
				i = localCursor.getCount();
			}
		} catch (Exception localException) {
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}
		return i;
	}

	/**
	 * Runs an arbitrary raw query and returns its row count, or 0 on error; the cursor is always
	 * closed.
	 */
	protected final int countRows(String paramString) {
		Cursor localCursor = null;
		int i = 0;
		try {
			localCursor = getDatabase().rawQuery(paramString, null);
			if (localCursor != null) {
				i = localCursor.getCount();
			}
		} catch (Exception localException) {
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}

		return i;
	}

	/**
	 * Does not check for an existing key; mergeItems avoids duplicates by checking its location
	 * map first.
	 */
	protected final void insertItem(T paramT) {
		insert2(toContentValues(paramT));
	}

	public int countByLocation(int paramInt) {
		// Exact match, so countByLocation(1) does not include rows with location 3.
		String str = "location = " + paramInt;
		return countWhere2(str);
	}

	/**
	 * For each key present: location 1 deletes the row, and location 3 drops to 2, which through
	 * updateLocation sets restore_checked. Location 2 and unknown keys are skipped. The location
	 * map is read once before the transaction, so it does not reflect changes made during the
	 * loop.
	 */
	public final void removeFromBackup(List<String> paramList) {
		Map<String, Integer> localMap = locationMap(false);
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (String str2 : paramList) {
				if (localMap.containsKey(str2)) {
					int i = localMap.get(str2).intValue();
					if (i == 1) {
						String str3 = "key = ?";
						// The key is passed as a bound argument here, not escaped into the SQL
						// text.
						deleteWhere(str3, new String[] { str2 });
					}
					if (i == 3) {
						updateLocation(str2, 2, false);
					}
				}
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * Mirror of removeFromBackup: location 2 deletes the row, and location 3 drops to 1, which
	 * clears both check flags.
	 */
	public final void removeFromRestore(List<String> paramList) {
		Map<String, Integer> localMap = locationMap(false);
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (String str2 : paramList) {
				if (localMap.containsKey(str2)) {
					int i = localMap.get(str2).intValue();
					if (i == 2) {
						String str3 = "key = ?";
						deleteWhere(str3, new String[] { str2 });
					}
					if (i == 3) {
						updateLocation(str2, 1, false);
					}
				}
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}
		}
	}

	/**
	 * New keys are inserted and added to the map, so a repeated key later in the same list merges
	 * its location instead of inserting again. For an existing key, stored 1 and incoming 2 become
	 * 1 | 2 = 3, and updateLocation then clears both flags.
	 */
	public final void mergeItems(List<T> paramList, List<String> paramList2) {
		Map<String, Integer> localMap = locationMap(false);
		SQLiteDatabase localSQLiteDatabase = getDatabase();
		try {
			localSQLiteDatabase.beginTransaction();
			for (T item : paramList) {
				if (!localMap.containsKey(item.getName3())) {
					insertItem(item);
					localMap.put(item.getName3(), item.getState());
				} else {
					// location is a bit mask; 3 already has both bits set
					int i = localMap.get(item.getName3()).intValue();
					if ((i != 3) && (i != item.getState())) {
						int j = i | item.getState();
						updateLocation(item.getName3(), j, false);
					}
				}
			}
			localSQLiteDatabase.setTransactionSuccessful();
			return;
		} catch (Exception localException) {
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException2) {
			}

		}

	}

	/**
	 * Modes 1 and 2 only; any other value returns an empty list without querying.
	 */
	public final List<String> keysChecked(int paramInt) {
		ArrayList<String> localArrayList = new ArrayList<String>();
		String str2 = "";
		if (paramInt == 1) {
			str2 = "backup_checked = 1 ";
		}
		if (paramInt == 2) {
			str2 = "restore_checked = 1 ";
		}
		if (!str2.isEmpty()) {
			Cursor localCursor = query2(new String[] { "key" }, str2, null);
			try {
				if (localCursor != null) {
					while (true) {
						if (!localCursor.moveToNext()) {
							break;
						}
						String str3 = localCursor.getString(0);
						localArrayList.add(str3);
					}
				}
			} catch (Exception localException) {
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}
		}
		return localArrayList;
	}

	/**
	 * Keys with bit 1 set (location 1 or 3); the selection is fixed, so the isEmpty check always
	 * passes.
	 */
	public final List<String> keysBackupable() {
		String str2 = "location = 1 or location = 3";
		List<String> localArrayList = new ArrayList<String>();
		if (!str2.isEmpty()) {
			Cursor localCursor = query2(new String[] { "key" }, str2, null);
			try {
				if (localCursor != null) {
					while (true) {
						if (!localCursor.moveToNext()) {
							break;
						}
						String str3 = localCursor.getString(0);
						localArrayList.add(str3);
					}
				}
			} catch (Exception localException) {
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}
		}

		return localArrayList;
	}

	/**
	 * Keys with bit 2 set (location 2 or 3); used by resetChecks.
	 */
	private List<String> keysRemote() {
		String str2 = "location = 2 or location = 3";
		List<String> localArrayList = new ArrayList<String>();
		if (!str2.isEmpty()) {
			Cursor localCursor = query2(new String[] { "key" }, str2, null);
			try {
				if (localCursor != null) {
					while (true) {
						if (!localCursor.moveToNext()) {
							break;
						}
						String str3 = localCursor.getString(0);
						localArrayList.add(str3);
					}
				}
			} catch (Exception localException) {
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}
		}

		return localArrayList;
	}

	/**
	 * Any mode other than 1 or 2 passes an empty selection to countWhere2.
	 */
	public int countCheckedKind(int paramInt) {
		String str = "";
		if (paramInt == 2) {
			str = "restore_checked = 1";
		}
		if (paramInt == 1) {
			str = "backup_checked = 1";
		}
		return countWhere2(str);
	}

	public final long[] countAndSizeBackupable() {
		// Builds "location=1 OR location=3", the same rows that keysBackupable returns.
		String str = "" + "location" + "=" + 1 + " OR " + "location" + "=" + 3;
		return queryCountAndSize(str);
	}

	/**
	 * Unlike the other mode-taking methods, an unknown mode throws IllegalStateException instead
	 * of falling back to a default.
	 */
	public final long[] countAndSizeChecked(int paramInt) {
		long[] arrayOfLong = { 0, 0 };
		StringBuilder localStringBuilder = new StringBuilder();
		if (paramInt == 1) {
			localStringBuilder.append("backup_checked");
		} else if (paramInt == 2) {
			localStringBuilder.append("restore_checked");
		} else if (paramInt == 3) {
			localStringBuilder.append("_delete");
		} else {
			throw new IllegalStateException(" operation not valid : " + paramInt);
		}
		localStringBuilder.append(" = 1 ");
		return queryCountAndSize(localStringBuilder.toString());
	}

	/**
	 * Returns {count, sum of _size}. This is the reverse of the column order in sumSizeChecked's
	 * query. A null selection covers the whole table. On error the failure is logged and the
	 * result stays {0, 0}.
	 */
	private long[] queryCountAndSize(String paramString) {
		StringBuffer sqlBuffer = new StringBuffer();
		long[] arrayOfLong = new long[2];
		Cursor localCursor = null;
		sqlBuffer.append("SELECT ");
		sqlBuffer.append(" COUNT(*),SUM(");
		sqlBuffer.append("_size");
		sqlBuffer.append(")");
		sqlBuffer.append(" FROM ");
		sqlBuffer.append(this.tableName2);
		if (paramString != null) {
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append(paramString);
		}

		try {
			localCursor = getDatabase().rawQuery(sqlBuffer.toString(), null);
			if ((localCursor != null) && (localCursor.getCount() > 0)) {
				localCursor.moveToFirst();
				long l1 = localCursor.getLong(0);
				long l2 = localCursor.getLong(1);
				arrayOfLong[0] = l1;
				arrayOfLong[1] = l2;
			}
		} catch (Exception localException) {
			KLog.error(KLogFeature.backup, "getCountAndSize:" + localException.getMessage());
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}

		return arrayOfLong;
	}

	/**
	 * The selection is appended directly after the table name, so it must carry its own leading
	 * space and WHERE keyword, for example " where location = 1". The SQL path adds count ×
	 * getTables() to sum(_size).
	 */
	public final long sumSizeWhere(String selection) {
		long l2 = 0;
		if (usesSqlSum()) {
			String str1 = "select sum(_size), count(*) from " + this.tableName2;
			String str2 = str1;
			if (selection != null) {
				str2 = str2 + selection;
			}
			Cursor cursor = null;
			try {
				cursor = getDatabase().rawQuery(str2, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int i = cursor.getInt(1);
					long l = cursor.getLong(0);
					long l3 = i * getTables();
					l2 = l3 + l;
				}
			} catch (Exception localException) {
				l2 = 0;
			}
			if (cursor != null) {
				cursor.close();
			}
			return l2;
		} else {
			// Non-SQL path: counts the matching rows with select * and multiplies by getTables(),
			// ignoring _size.
			String str3 = "select * from " + this.tableName2;
			if (selection != null)
				str3 = str3 + selection;
			int i3 = countRows(str3);
			try {
				return (getTables() * i3);
			} catch (Exception localException2) {
				return 0;
			}
		}
	}

}
