/*
 * Stores and queries music file records in the musics table through one shared instance. The
 * status column is a bitmask: rows with only bit value 1 are paired with backup_check in the
 * backup queries and sums, and rows with only bit value 2 are paired with restore_check in the
 * restore queries and sums. The private clause builders supply these conditions to the count, sum,
 * update and list methods. saveAll, updateMusic and readRow must keep the same pairing of Music
 * properties to columns so that saved records read back unchanged.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.MusicsTableUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDao
        extends BaseDao
{

	/**
	 * Lazily creates the shared instance. The context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static MusicDao getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new MusicDao(context);
		}
		return instance;
	}

	public MusicDao(Context context)
	{
		super("musics", context, BackupSchema.getInstance());
		addUpgradeStep(MusicsTableUpgrade.class);
	}

	/**
	 * Counts rows that match the inIterableFlag clause on server_unique_key and also have status
	 * bit 2 set. A null list or any exception gives 0, so 0 cannot tell "none" apart from
	 * "failed".
	 */
	public final int countByServerUniqueKeys(List<String> uniqueKeys)
	{
		if (uniqueKeys == null)
		{
			return 0;
		}
		try
		{
			return countWhere(inIterableFlag("server_unique_key", true, uniqueKeys)
					+ " AND " + statusBit2Clause(true));
		}
		catch (Exception localException) {}
		return 0;
	}

	@Override
	protected final Map<String, String> getColumns()
	{
		// Maps column name to SQL type. _id is the integer primary key, which saveAll leaves for
		// SQLite to assign.
		Map<String, String> columns = new HashMap<String, String>();
		columns.put("album", "TEXT");
		columns.put("artist", "TEXT");
		columns.put("backup_check", "INT");
		columns.put("category", "INT");
		columns.put("composer", "TEXT");
		columns.put("create_time", "LONG");
		columns.put("duration", "INT");
		columns.put("genre", "TEXT");
		columns.put("_id", "INTEGER PRIMARY KEY");
		columns.put("md5", "TEXT");
		columns.put("modified_time", "LONG");
		columns.put("name", "TEXT");
		columns.put("package_name", "TEXT");
		columns.put("parent_path", "TEXT");
		columns.put("path", "TEXT");
		columns.put("restore_check", "INT");
		columns.put("server_name", "TEXT");
		columns.put("server_unique_key", "TEXT");
		columns.put("size", "LONG");
		columns.put("status", "INT");
		columns.put("system_id", "LONG");
		columns.put("title", "TEXT");
		columns.put("unique_key", "TEXT");
		columns.put("year", "INT");
		return columns;
	}

	// Condition on bit 1 of status being set or clear
	private static String statusBit1Clause(boolean set)
	{
		// Builds "status & 1>0" or "status & 1=0". SQLite binds & tighter than comparisons, so
		// this tests the masked value: status 3 gives 3&1=1, which is greater than 0.
		return "status & 1" + (set ? ">" : "=") + 0;
	}

	// Condition on bit 2 of status being set or clear
	private static String statusBit2Clause(boolean set)
	{
		// Same form on bit value 2: status 1 gives 1&2=0, so it matches only the clear case.
		return "status & 2" + (set ? ">" : "=") + 0;
	}

	/**
	 * Matches status 1 and rejects 0, 2 and 3. Backup_check is paired with this set of rows.
	 */
	private static String selectBit1Only()
	{
		return statusBit1Clause(true) + " AND " + statusBit2Clause(false);
	}

	/**
	 * Matches status 2 and rejects 0, 1 and 3. Restore_check is paired with this set of rows.
	 */
	private static String selectBit2Only()
	{
		return statusBit1Clause(false) + " AND " + statusBit2Clause(true);
	}

	public final void saveAll(List<Music> musics)
	{
		StringBuilder sb = new StringBuilder();
		// Lists 23 columns, with _id left out, and 23 placeholders. Bind indexes below follow this
		// column order one for one.
		sb.append("INSERT INTO musics(")
				.append("album,artist,")
				.append("backup_check,category,")
				.append("composer,create_time,")
				.append("duration,genre,")
				.append("md5,modified_time,")
				.append("name,package_name,")
				.append("parent_path,path,")
				.append("restore_check,server_name,")
				.append("server_unique_key,size,")
				.append("status,system_id,")
				.append("title,unique_key,").append("year")
				.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		String sql = sb.toString();
		SQLiteDatabase db = getDatabase();
		if (db != null)
		{
			// The statement is compiled once and reused for every music; all 23 slots are rebound
			// on each pass, so no value carries over from the previous row.
			SQLiteStatement statement = db.compileStatement(sql);
			for (Music music : musics)
			{
				try
				{
					// Each music gets its own transaction, so a failure rolls back only that
					// record and the loop moves on to the next.
					db.beginTransaction();
					if (!TextUtils.isEmpty(music.getPath2()))
					{
						// A record whose non-empty path already exists is skipped. It is marked
						// successful so that endTransaction in finally commits rather than rolls
						// back the empty transaction.
						if (countWhereArgs("path=?", new String[] { music.getPath2() }) != 0)
						{
							db.setTransactionSuccessful();
							continue;
						}
					}
					// bindString rejects null, so every string goes through nullToEmpty first and
					// is stored as an empty string rather than NULL.
					statement.bindString(1, nullToEmpty(music.getAlbum()));
					statement.bindString(2, nullToEmpty(music.getArtist()));
					statement.bindLong(3, music.isBackupCheck() ? 1 : 0);
					statement.bindLong(4, music.getStatus());
					statement.bindString(5, nullToEmpty(music.getComposer()));
					// Both create_time here and modified_time at index 10 take getModifiedTime,
					// and category at index 4 takes getStatus, matching updateMusic and readRow.
					statement.bindLong(6, music.getModifiedTime());
					statement.bindLong(7, music.getDuration());
					statement.bindString(8, nullToEmpty(music.getGenre()));
					statement.bindString(9, nullToEmpty(music.getMd5()));
					statement.bindLong(10, music.getModifiedTime());
					statement.bindString(11, nullToEmpty(music.getName2()));
					statement.bindString(12, nullToEmpty(music.getPackageName()));
					statement.bindString(13, nullToEmpty(music.getHash()));
					statement.bindString(14, nullToEmpty(music.getPath2()));
					statement.bindLong(15, music.isRestoreCheck() ? 1 : 0);
					statement.bindString(16, nullToEmpty(music.getServerName()));
					statement.bindString(17, nullToEmpty(music.getServerUniqueKey()));
					statement.bindLong(18, music.getSize());
					statement.bindLong(19, music.getStatus2());
					statement.bindLong(20, music.getSystemId());
					statement.bindString(21, nullToEmpty(music.getTitle()));
					statement.bindString(22, nullToEmpty(music.getUniqueKey()));
					statement.bindLong(23, music.getYear());
					statement.executeInsert();
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					// Without setTransactionSuccessful, the endTransaction in finally rolls this
					// record back.
					KLog.error(KLogFeature.alone, "MusicDAO.save:" + e);
				}
				finally
				{
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so both become "".
	 */
	private static String nullToEmpty(String input)
	{
		String firstNotNull = TextUtils.isEmpty(input) ? "" : input;
		return firstNotNull;
	}

	/**
	 * Overwrites every column except _id on the row whose _id equals getFileId. Unlike saveAll,
	 * null strings are stored as NULL.
	 */
	public final boolean updateMusic(Music music)
	{
		try
		{
			long id = music.getFileId();
			String where = "_id=?";
			String[] whereArgs = { String.valueOf(id) };
			ContentValues values = new ContentValues();
			values.put("album", music.getAlbum());
			values.put("artist", music.getArtist());
			values.put("backup_check", music.isBackupCheck() ? 1 : 0);
			values.put("category", music.getStatus());
			values.put("composer", music.getComposer());
			values.put("create_time", music.getModifiedTime());
			values.put("duration", music.getDuration());
			values.put("genre", music.getGenre());
			values.put("md5", music.getMd5());
			values.put("modified_time", music.getModifiedTime());
			values.put("name", music.getName2());
			values.put("package_name", music.getPackageName());
			values.put("parent_path", music.getHash());
			values.put("path", music.getPath2());
			values.put("restore_check", music.isRestoreCheck() ? 1 : 0);
			values.put("server_name", music.getServerName());
			values.put("server_unique_key", music.getServerUniqueKey());
			values.put("size", music.getSize());
			values.put("status", music.getStatus2());
			values.put("system_id", music.getSystemId());
			values.put("title", music.getTitle());
			values.put("unique_key", music.getUniqueKey());
			values.put("year", music.getYear());
			// The count from update2 is ignored, so true means only that no exception was thrown,
			// even if no row matched.
			update2(values, where, whereArgs);
			return true;
		}
		catch (Exception e)
		{
			KLog.error(KLogFeature.alone, "MusicDAO.update:" + e);
		}
		return false;
	}

	/**
	 * Sets restore_check on rows with only bit 2 set. Returns true only when update2 reports more
	 * than zero rows.
	 */
	public final boolean placeholders(int restoreCheck)
	{
		ContentValues restoreChecked = new ContentValues();
		restoreChecked.put("restore_check", restoreCheck);
		int num = update2(restoreChecked, selectBit2Only(), null);
		return num > 0;
	}

	public final boolean setAllBackupChecked(int backupCheck)
	{
		// Sets backup_check to the given value on mask-1-only rows. Returns true only if at least
		// one row changed.
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("backup_check", backupCheck);
		int i = update2(localContentValues, selectBit1Only(), null);

		return i > 0;
	}

	public final List<Music> findByIds(List<Long> ids)
	{
		String idsStr = inIterableFlag("_id", true, ids);
		return super.queryList(COLUMNS_ALL, idsStr, null, null);
	}

	/**
	 * Here bit 1 only has to be set, so rows with both bits (status 3) are included, unlike the
	 * backup-only queries.
	 */
	public final List<String> findPathsByPackage(String packageName)
	{
		String statusAndPackageCondition = "package_name=? AND " + statusBit1Clause(true);
		return queryStrings("path", statusAndPackageCondition, new String[] { packageName });
	}

	/**
	 * Rows with only bit 2 set and restore_check=1, newest _id first.
	 */
	public final List<Music> findRestoreTargets()
	{
		String restoreStatus = selectBit2Only();
		String restoreStatusAndCheckStatus = restoreStatus + " AND restore_check=1";
		return super.queryListLimited(COLUMNS_ALL, restoreStatusAndCheckStatus, null, "_id DESC",
				null);
	}

	/**
	 * Rows with only bit 1 set and restore_check's counterpart backup_check=1, newest _id first.
	 */
	public final List<Music> findBackupTargets()
	{
		String backupStatus = selectBit1Only();
		String backupStatusAndCheckStatus = backupStatus + " AND backup_check=1";
		return super.queryListLimited(COLUMNS_ALL, backupStatusAndCheckStatus, null, "_id DESC",
				null);
	}

	public final int count()
	{
		return count2();
	}

	public final int countNonOtherPackage()
	{
		// In SQL, NULL != 'other' is not true, so rows with a NULL package_name fall into neither
		// this count nor countOtherPackage.
		return countWhereArgs(statusBit1Clause(true) + " AND "
				+ "package_name!=?", new String[] { "other" });
	}

	public final int countOtherPackage()
	{
		return countWhereArgs(statusBit1Clause(true) + " AND "
				+ "package_name=?", new String[] { "other" });
	}

	/**
	 * Counts every row with bit 2 set, including status 3, whereas countBit2Only leaves status 3
	 * out.
	 */
	public final int countBit2Set()
	{
		return countWhere(statusBit2Clause(true));
	}

	public final int countBit1Set()
	{
		return countWhere(statusBit1Clause(true));
	}

	public final int countBit2Only()
	{
		return countWhere(selectBit2Only());
	}

	public final int countBit1Only()
	{
		return countWhere(selectBit1Only());
	}

	/**
	 * Matches status 3, the case that the Only queries exclude.
	 */
	public final int countBothBits()
	{
		return countWhere(statusBit1Clause(true) + " AND " + statusBit2Clause(true));
	}

	public final int countBackupChecked()
	{
		return countWhere("backup_check=1 AND " + selectBit1Only());
	}

	public final int countRestoreChecked()
	{
		return countWhere("restore_check=1 AND " + selectBit2Only());
	}

	public final long sumRestoreSize()
	{
		String restoreStatus = selectBit2Only();
		String restoreStatusAndCheckStatus = restoreStatus + " AND restore_check=1";
		// An aggregate with no GROUP BY always returns exactly one row, so queryForLong's -1
		// result here signals an exception, not an empty selection.
		return queryForLong("SUM(size)", restoreStatusAndCheckStatus, null);
	}

	public final long sumBackupSize()
	{
		String backupStatus = selectBit1Only();
		String backupStatusAndCheckStatus = backupStatus + " AND backup_check=1";
		return queryForLong("SUM(size)", backupStatusAndCheckStatus, null);
	}

	/**
	 * NULL != 0 is not true, so rows with a NULL system_id are left out along with the zeros.
	 */
	public final List<Long> findSystemIds()
	{
		String sytemIdsCondition = "system_id != 0";
		return queryLongs("system_id", sytemIdsCondition);
	}

	public final List<String> findAllPackageNames()
	{
		ArrayList<String> packageNames = new ArrayList<String>();
		Cursor cursor = null;
		try
		{
			String[] columns = new String[] { "package_name" };
			// Grouping by package_name yields one row per distinct value. Null and empty names are
			// then dropped, so the list holds each usable name once.
			cursor = getDatabase().query(getTableName(), columns, null, null, "package_name", null,
					null);
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					String packageName = cursor.getString(0);
					if (!TextUtils.isEmpty(packageName))
					{
						packageNames.add(packageName);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception localException2)
		{
			KLog.error(KLogFeature.alone,
					"MusicDAO.findAllPackageName:" + localException2.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return packageNames;
	}

	/**
	 * Sums every row with bit 1 set, status 3 included, unlike sumBackupSize. Any exception gives
	 * 0 rather than queryForLong's -1.
	 */
	public final long sumBit1SetSize()
	{
		long sum = 0L;
		String rawSql = "select sum(size) from musics where "
				+ statusBit1Clause(true);

		Cursor cursor = null;
		try
		{
			cursor = getDatabase().rawQuery(rawSql, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				sum = cursor.getLong(0);
			}
		}
		catch (Exception e)
		{
			sum = 0L;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return sum;
	}

	/**
	 * Skips a null or already closed cursor, so finally blocks can call it whether or not the
	 * query succeeded.
	 */
	private static void closeQuietly(Cursor cursor)
	{
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}
	}

	/**
	 * The table is always musics. The column string may be an expression such as SUM(size), which
	 * SQLite also uses as the result column name, so getColumnIndex can find it.
	 */
	public final long queryForLong(String column, String selectionClause, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			String table = "musics";
			String[] columns = { column };
			cursor = getDatabase().query(table, columns, selectionClause, selectionArgs, null, null,
					null);
			// Reads only the first row. A result column that cannot be found gives 0, while an
			// empty cursor or an exception falls through to -1.
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToFirst();
				int columnID = cursor.getColumnIndex(column);
				if (columnID != -1) {
					return cursor.getLong(columnID);
				}
				return 0L;
			}
		}
		catch (Exception e)
		{
			KLog.error(KLogFeature.alone, "MusicDAO.queryForLong:" + e);
		}
		finally
		{
			closeQuietly(cursor);
		}
		return -1L;
	}

	/**
	 * With a null selection every row is read. If an exception is thrown partway, the values
	 * collected so far are still returned.
	 */
	private List<Long> queryLongs(String columnName, String selectionClause)
	{
		ArrayList<Long> results = new ArrayList<Long>();
		Cursor cursor = null;
		try
		{
			String table = "musics";
			String[] columns = { columnName };
			cursor = getDatabase().query(table, columns, selectionClause, null, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					// The index is looked up again on each row. A missing column adds nothing, so
					// the list then stays empty.
					int columnID = cursor.getColumnIndex(columnName);
					if (columnID >= 0)
					{
						results.add(cursor.getLong(columnID));
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(KLogFeature.alone, "MusicDAO.queryForLongs:" + e);
		}
		finally
		{
			closeQuietly(cursor);
		}
		return results;
	}

	/**
	 * NULL column values become null list entries. A failure partway returns the strings read
	 * before it.
	 */
	public final List<String> queryStrings(String columnName, String selectionClause,
									 String[] selectionArgs)
	{
		ArrayList<String> results = new ArrayList<String>();
		Cursor cursor = null;
		try
		{
			String table = "musics";
			String[] columns = { columnName };
			cursor = getDatabase().query(table, columns, selectionClause, selectionArgs, null, null,
					null);
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					int columnIndex = cursor.getColumnIndex(columnName);
					if (columnIndex >= 0) {
						results.add(cursor.getString(columnIndex));
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(KLogFeature.alone, "MusicDAO.queryforStrings:" + e);
		}
		finally
		{
			closeQuietly(cursor);
		}
		return results;
	}

	public final Music findByKey(String key)
	{
		return (Music)super.queryFirst(COLUMNS_ALL, key, null);
	}

	/**
	 * Any exception is discarded, so the caller gets no sign that the statement failed.
	 */
	public final void execute(String sql)
	{
		try
		{
			getDatabase().execSQL(sql);
		}
		catch (Exception localException) {}
	}

	/**
	 * The index argument is unused and the current cursor row is read by column name. backup_check
	 * and restore_check become true only when the stored value is exactly 1.
	 */
	@Override
	protected final Object readRow(Cursor cursor, int index)
	{
		Music music = new Music();
		music.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
		music.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
		music.setBackupCheck(cursor.getInt(cursor.getColumnIndex("backup_check")) == 1);
		music.setStatus(cursor.getInt(cursor.getColumnIndex("category")));
		music.setComposer(cursor.getString(cursor.getColumnIndex("composer")));
		music.setModifiedTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		music.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		music.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
		music.setFileId(cursor.getLong(cursor.getColumnIndex("_id")));
		music.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
		// This second setModifiedTime call overwrites the create_time value set above, so the
		// object keeps modified_time.
		music.setModifiedTime(cursor.getLong(cursor.getColumnIndex("modified_time")));
		music.setName(cursor.getString(cursor.getColumnIndex("name")));
		music.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
		music.setHash(cursor.getString(cursor.getColumnIndex("parent_path")));
		music.setPath2(cursor.getString(cursor.getColumnIndex("path")));
		music.setRestoreCheck(cursor.getInt(cursor.getColumnIndex("restore_check")) == 1);
		music.setServerName(cursor.getString(cursor.getColumnIndex("server_name")));
		music.setServerUniqueKey(cursor.getString(cursor.getColumnIndex("server_unique_key")));
		music.setSize2(cursor.getLong(cursor.getColumnIndex("size")));
		music.setStatus2(cursor.getInt(cursor.getColumnIndex("status")));
		music.setSystemId(cursor.getLong(cursor.getColumnIndex("system_id")));
		music.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		music.setUniqueKey(cursor.getString(cursor.getColumnIndex("unique_key")));
		music.setYear(cursor.getInt(cursor.getColumnIndex("year")));
		return music;
	}

	/**
	 * Holds the object that getInstance creates on its first call and returns on every later one.
	 */
	private static MusicDao instance = null;
}
