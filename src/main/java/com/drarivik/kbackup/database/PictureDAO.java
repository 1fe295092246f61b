/*
 * Stores the backup records of pictures in the SQLite table "pictures" and answers the counting,
 * listing, flag-changing and deleting queries built on it. The status column is a bit set:
 * backupStatusCondition tests bit value 1 and uploadStatusCondition tests bit value 2, so status 3
 * has both bits, and deleteDeleted removes rows where neither bit remains. Rows become Picture
 * objects through readRow and go back through toContentValues or insertPictures. Most list queries
 * then pass through fillPaths, which fills an empty path from the system id or from the package
 * and parent_path columns. Private helpers such as uploadedCondition, notCompressedCondition and
 * largeFileCondition return WHERE fragments shared by many public methods, so changing one changes
 * every caller. Compression is recorded in two calls: markCompressed flags a row and stores the
 * new size in middle_size, and commitCompression later moves that size into size, clears the md5
 * columns and purges rows left at status 0.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.ImageHelper;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.PictureCompressionUpgrade;
import com.drarivik.kbackup.db.upgrade.PicturePathUpgrade;
import com.drarivik.kbackup.db.upgrade.PictureVerifiedResetUpgrade;
import com.drarivik.kbackup.db.upgrade.PictureVerifiedUpgrade;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureDAO extends BaseDao
{

	/**
	 * Shared instance handed out by getInstance.
	 */
	private static PictureDAO instance;
	/**
	 * Empty array used only as the monitor object for getInstance.
	 */
	private static final Object[] lock = {};
	/**
	 * Returns the cached instance, building it under the lock when the static field is still null;
	 * once an instance exists, the Context passed on later calls is not used.
	 */
	public static PictureDAO getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				instance = new PictureDAO(context);
			}
		}
		return instance;
	}
	
	public PictureDAO(Context context)
	{
		// Binds this DAO to the "pictures" table of the shared backup schema, then registers four
		// upgrade step classes in the listed order.
		super("pictures", context, BackupSchema.getInstance());
		addUpgradeStep(PictureCompressionUpgrade.class);
		addUpgradeStep(PicturePathUpgrade.class);
		addUpgradeStep(PictureVerifiedUpgrade.class);
		addUpgradeStep(PictureVerifiedResetUpgrade.class);
	}

	/** Reduced column set used by {@link #getSimplePictureMap(long[])}. */
	private static final String[] COLUMNS = { "_id", "status", "name", "package_name", "server_name", "size", "md5_small",
			"_path", "system_id", "parent_path", "orientation", "unique_key", "server_unique_key", "create_time" };

	@Override
	protected final Object readRow(Cursor cursor, int position)
	{
		// Builds one Picture from the current cursor row by looking up each column by name, so any
		// query feeding readRow must select all 23 columns named here. For a column that is
		// absent, getColumnIndex gives -1, which the cursor getters reject.
		Picture p = new Picture();
		
		p.setFileId(cursor.getLong(cursor.getColumnIndex("_id")));
		p.setFileName(cursor.getString(cursor.getColumnIndex("md5")));
		p.setCachedName(cursor.getString(cursor.getColumnIndex("md5_small")));
		p.setBigName(cursor.getString(cursor.getColumnIndex("md5_middle")));
		p.setName(cursor.getString(cursor.getColumnIndex("name")));
		p.setOriginalPath(cursor.getString(cursor.getColumnIndex("server_name")));
		p.setThumbPath(cursor.getString(cursor.getColumnIndex("parent_path")));
		p.setFileSize(cursor.getLong(cursor.getColumnIndex("size")));
		// Column names do not match the setters: orientation feeds setWidth, create_time feeds
		// setSize, _path feeds setHashValue and package_name feeds setRemark. toContentValues
		// reverses the same pairing, so change both together.
		p.setWidth(cursor.getInt(cursor.getColumnIndex("orientation")));
		// create_time is declared TEXT but read with getLong, which relies on SQLite converting
		// the stored digits to a number.
		p.setSize(cursor.getLong(cursor.getColumnIndex("create_time")));
		p.setModifiedTime(cursor.getLong(cursor.getColumnIndex("modified_time")));
		// client_check and server_check count as true only when they are exactly 1, while verified
		// counts as true for any non-zero value.
		p.setBackedUp(cursor.getInt(cursor.getColumnIndex("client_check")) == 1);
		p.setRestored(cursor.getInt(cursor.getColumnIndex("server_check")) == 1);
		p.setType(cursor.getInt(cursor.getColumnIndex("need")));
		p.setRemark(cursor.getString(cursor.getColumnIndex("package_name")));
		p.setFlags(cursor.getInt(cursor.getColumnIndex("status")));
		p.setFolder(cursor.getString(cursor.getColumnIndex("unique_key")));
		p.setParentName(cursor.getString(cursor.getColumnIndex("server_unique_key")));
		p.setSystemId(cursor.getLong(cursor.getColumnIndex("system_id")));
		p.setCategory(cursor.getInt(cursor.getColumnIndex("client_compressed")));
		p.setModifiedTime2(cursor.getLong(cursor.getColumnIndex("middle_size")));
		p.setHashValue(cursor.getString(cursor.getColumnIndex("_path")));
		p.setSelected(cursor.getInt(cursor.getColumnIndex("verified")) != 0);
		return p;
	}

	@Override
	protected final Map<String, String> getColumns()
	{
		// Maps each column name to its SQL type for the table definition used by the base DAO.
		// create_time and modified_time are TEXT although Picture holds them as longs, which is
		// why the ordering used below casts create_time to a number.
		final Map<String, String> columns = new HashMap<String, String>();
		columns.put("_id", "INTEGER PRIMARY KEY");
		columns.put("md5", "TEXT");
		columns.put("md5_small", "TEXT");
		columns.put("md5_middle", "TEXT");
		columns.put("name", "TEXT");
		columns.put("server_name", "TEXT");
		columns.put("parent_path", "TEXT");
		columns.put("size", "LONG");
		columns.put("orientation", "INT");
		columns.put("create_time", "TEXT");
		columns.put("modified_time", "TEXT");
		columns.put("client_check", "INT");
		columns.put("server_check", "INT");
		columns.put("need", "INT");
		columns.put("package_name", "TEXT");
		columns.put("status", "INT");
		columns.put("unique_key", "TEXT");
		columns.put("server_unique_key", "TEXT");
		columns.put("system_id", "INT");
		columns.put("client_compressed", "INT");
		columns.put("middle_size", "LONG");
		columns.put("_path", "TEXT");
		columns.put("verified", "INT");
		return columns;
	}
	
	private static ContentValues toContentValues(Picture p)
	{
		// _id is left out, so an insert lets SQLite assign the key and an update keyed on _id
		// never changes it. Booleans are written as 1 or 0 to match the checks in readRow. The
		// name and create time come from getName2 and getSize2, while readRow fills them through
		// setName and setSize.
		ContentValues values = new ContentValues(20);
		values.put("md5", p.getFileName());
		values.put("md5_small", p.getCachedName());
		values.put("md5_middle", p.getBigName());
		values.put("name", p.getName2());
		values.put("server_name", p.getOriginalPath());
		values.put("parent_path", p.getThumbPath());
		values.put("size", p.getFileSize());
		values.put("orientation", p.getWidth());
		values.put("create_time", p.getSize2());
		values.put("modified_time", p.getModifiedTime());
		values.put("client_check", p.isBackedUp() ? 1 : 0);
		values.put("server_check", p.isRestored() ? 1 : 0);
		values.put("need", p.getType());
		values.put("package_name", p.getRemark());
		values.put("status", p.getFlags());
		values.put("unique_key", p.getFolder());
		values.put("server_unique_key", p.getParentName());
		values.put("system_id", p.getSystemId());
		values.put("client_compressed", p.getCategory());
		values.put("middle_size", p.getModifiedTime2());
		values.put("_path", p.getHashValue());
		values.put("verified", p.isSelected() ? 1 : 0);
		return values;
	}

	public final void insertPictures(List<Picture> list)
	{
		// Null or empty input does nothing and opens no transaction.
		if (list == null || list.size() == 0) { return; }
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO pictures(md5");
		sb.append(",md5_small,md5_middle");
		sb.append(",name,server_name");
		sb.append(",parent_path,size");
		sb.append(",create_time,modified_time");
		sb.append(",client_check,server_check");
		sb.append(",need,package_name");
		sb.append(",status,unique_key");
		sb.append(",server_unique_key,system_id");
		sb.append(",orientation,client_compressed");
		sb.append(",middle_size,_path");
		// The 22 placeholders follow the column order written just above, which differs from
		// getColumns: orientation is parameter 18, after system_id. The binding indexes below must
		// follow this list.
		sb.append(",verified) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		String sql = sb.toString();
		final SQLiteDatabase db = getDatabase();
		try
		{
			// One compiled statement is reused for every row. All 22 parameters are rebound each
			// time, so no value carries over from the previous row.
			SQLiteStatement statement = db.compileStatement(sql);
			// All rows go into one transaction. If an insert throws before
			// setTransactionSuccessful, endTransaction rolls back every row of this call, so the
			// list is stored whole or not at all.
			db.beginTransaction();
			
			for (Picture item : list)
			{
				// Text values pass through emptyIfNull, so a missing value is stored as an empty
				// string rather than NULL. getPendingSystemIds and getPathsMissingName test for
				// both forms.
				statement.bindString(1, emptyIfNull(item.getFileName()));
				statement.bindString(2, emptyIfNull(item.getCachedName()));
				statement.bindString(3, emptyIfNull(item.getBigName()));
				statement.bindString(4, emptyIfNull(item.getName2()));
				statement.bindString(5, emptyIfNull(item.getOriginalPath()));
				statement.bindString(6, emptyIfNull(item.getThumbPath()));
				statement.bindLong(7, item.getFileSize());
				statement.bindLong(8, item.getSize2());
				statement.bindLong(9, item.getModifiedTime());
				statement.bindLong(10, item.isBackedUp() ? 1 : 0);
				statement.bindLong(11, item.isRestored() ? 1 : 0);
				statement.bindLong(12, item.getType());
				statement.bindString(13, emptyIfNull(item.getRemark()));
				statement.bindLong(14, item.getFlags());
				statement.bindString(15, emptyIfNull(item.getFolder()));
				statement.bindString(16, emptyIfNull(item.getParentName()));
				statement.bindLong(17, item.getSystemId());
				statement.bindLong(18, item.getWidth());
				statement.bindLong(19, item.getCategory());
				statement.bindLong(20, item.getModifiedTime2());
				statement.bindString(21, emptyIfNull(item.getHashValue()));
				statement.bindLong(22, item.isSelected() ? 1 : 0);
				
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			// Errors from endTransaction are dropped, so an exception raised inside the loop is
			// the one that reaches the caller.
			try
			{
				db.endTransaction();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/** SQLiteStatement.bindString rejects null, so null or empty values are bound as an empty string. */
	private static String emptyIfNull(String value)
	{
		if (TextUtils.isEmpty(value)) {
			return new String();
		}
		return value;
	}

	/** Quotes a value as an SQL string literal. */
	private static String sqlLiteral(String value)
	{
		// String.valueOf turns a null argument into the text null, so it matches only rows holding
		// those four letters, never SQL NULL. Single quotes are doubled, so it's becomes 'it''s'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public final int countByServerUniqueKeys(List<String> keys)
	{
		// Counts rows whose server_unique_key is among the given keys and whose status has bit
		// value 2 set. Null keys, or any failure while building or running the query, give 0.
		int count = 0;
		if (keys != null)
		{
			try
			{
				// SQLite binds & tighter than >, so status & 2>0 is read as (status & 2) > 0. The
				// same holds for every bit test in this class.
				count = countWhere(inIterableFlag("server_unique_key", true, keys) + " AND status & 2>0");
			}
			catch (Exception ignored)
			{
			}
		}
		return count;
	}
	
	public final List<Picture> queryPictures(boolean isBackedUp, boolean isCompressed, String parentPath, int limitCount, int limitAppend)
	{
		// Returns one page of pictures, newest create_time first. isBackedUp chooses which status
		// bit must be set, and isCompressed additionally requires the other bit to be clear. With
		// isBackedUp and isCompressed both true, the filter is status & 1>0 AND status & 2=0, so
		// status 1 passes and status 3 does not.
		StringBuffer sbWhere = new StringBuffer();
		sbWhere.append(isBackedUp ? backupStatusCondition(true) : uploadStatusCondition(true));
		if (isCompressed)
		{
			sbWhere.append(" AND ");
			sbWhere.append(isBackedUp ? uploadStatusCondition(false) : backupStatusCondition(false));
		}
		// A null or empty parentPath lists every package; otherwise package_name must equal it.
		if (!android.text.TextUtils.isEmpty(parentPath))
		{
			sbWhere.append(" AND ");
			sbWhere.append("package_name");
			sbWhere.append("=");
			sbWhere.append(sqlLiteral(parentPath));
		}
		
		// SQLite reads LIMIT a,b as offset a, then row count b. limitCount is therefore the number
		// of rows skipped and limitAppend is the page size, so 20,10 returns rows 21 to 30.
		String limit = limitCount + "," + limitAppend;
		// create_time is TEXT, so it is cast before sorting. As text, 9 sorts above 10 in
		// descending order; as a number, 10 comes first.
		String order = "CAST(create_time AS LONG) DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, sbWhere.toString(), null, order, limit);
		
		// Rows read without a stored path get one resolved before they are returned.
		fillPaths(list);
		return list;
	}

	private static String notCompressedCondition()
	{
		// status must be exactly 1, so a row that also has bit value 2 set never counts as not
		// compressed, even when client_compressed is 0.
		return new StringBuilder().append("status=1").append(" AND ")
					.append("client_compressed").append("=0").toString();
	}

	public final List<Picture> queryNotCompressed(String parentPath, int limitCount, int limitAppend)
	{
		// Uses the same paging, ordering and package filter as queryPictures, but selects rows
		// with notCompressedCondition.
		StringBuffer sbWhere = new StringBuffer();
		sbWhere.append(notCompressedCondition());
		if (!android.text.TextUtils.isEmpty(parentPath))
		{
			sbWhere.append(" AND ");
			sbWhere.append("package_name");
			sbWhere.append("=");
			sbWhere.append(sqlLiteral(parentPath));
		}
		
		String limit = limitCount + "," + limitAppend;
		String order = "CAST(create_time AS LONG) DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, sbWhere.toString(), null, order, limit);
		
		fillPaths(list);
		return list;
	}
	
	/** Backed-up and compressed pictures, optionally restricted to one package. */
	public final List<Picture> queryCompressedForPackage(String parentPath)
	{
		StringBuffer sbWhere = new StringBuffer();
		sbWhere.append(backupStatusCondition(true));
		if (!android.text.TextUtils.isEmpty(parentPath))
		{
			sbWhere.append(" AND ");
			sbWhere.append("package_name");
			sbWhere.append("=");
			sbWhere.append(sqlLiteral(parentPath));
		}
		// client_compressed is set to 1 by markCompressed.
		sbWhere.append(" AND ").append("client_compressed").append("=").append(1);
		
		// No order or limit is passed, so every match is returned in whatever order SQLite yields.
		List<Picture> list = queryListLimited(COLUMNS_ALL, sbWhere.toString(), null, null, null);
		
		fillPaths(list);
		return list;
	}

	/**
	 * Removes only rows with status bit 1 set and bit 2 clear. A row whose status also has bit
	 * value 2 keeps its record even if its system id is listed. A null or empty set does nothing.
	 */
	public final void deleteBySystemIds(Set<Long> paths)
	{
		if (paths != null && paths.size() > 0)
		{
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append(backupStatusCondition(true));
			sbWhere.append(" AND ").append(uploadStatusCondition(false));
			sbWhere.append(" AND ").append(inIterable("system_id", paths));
			deleteWhere(sbWhere.toString(), null);
		}
	}
	
	public final void deleteByPath(String path)
	{
		// Applies the same status rule as deleteBySystemIds, matched on the stored _path. A null
		// or empty path deletes nothing, so rows with an empty path are never removed here.
		if (path == null || path.length() == 0) { return; }
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append(backupStatusCondition(true));
		sbWhere.append(" AND ").append(uploadStatusCondition(false));
		sbWhere.append(" AND _path=").append(sqlLiteral(path));
		deleteWhere(sbWhere.toString(), null);
	}
	
	public final void deleteBySystemId(long systemId) {
		// Ids of zero or below are skipped. system_id 0 is the value queryUnlinked looks for and
		// the reset methods write, so unlinked rows are never deleted by this method.
		if (systemId <= 0)
			return;
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append(backupStatusCondition(true));
		sbWhere.append(" AND ").append(uploadStatusCondition(false));
		sbWhere.append(" AND system_id=").append(systemId);
		deleteWhere(sbWhere.toString(), null);
	}

	/**
	 * Writes every column of each picture back to the row with its file id, one update per
	 * picture. No transaction is opened here.
	 */
	public final void updateAll(List<Picture> list)
	{
		if (list == null || list.size() == 0) {	return;	}
		
		for (Picture p : list)
		{
			String where = "_id = " + p.getFileId();
			update2(toContentValues(p), where, null);
		}
	}
	
	/**
	 * Calls insertPictures and logs instead of throwing. Because insertPictures rolls back on
	 * failure, a logged error means none of this list was stored.
	 */
	public final void addPictures(List<Picture> pics)
	{
		if (pics == null || pics.size() == 0) { return; }
		
		try
		{
			insertPictures(pics);
		}
		catch (Exception e)
		{
			KLog.error(KLogFeature.alone, "PictureDAO.addList:" + e.getMessage());
		}
	}

	/**
	 * Returns rows with system_id 0, as written by resetBySystemIds and resetPackage. Unlike the
	 * other list queries, this one does not call fillPaths.
	 */
	public final List<Picture> queryUnlinked()
	{
		List<Picture> list = queryList(COLUMNS_ALL, "system_id=0", null, null);
		return list;
	}
	
	/**
	 * Builds the test on status bit value 1: true gives status & 1>0 (bit set) and false gives
	 * status & 1=0 (bit clear).
	 */
	private static String backupStatusCondition(boolean gt)
	{
		return new StringBuilder("status & 1").append(gt ? ">" : "=").append("0").toString();
	}
	
	/**
	 * Builds the same test as backupStatusCondition for bit value 2; true gives status & 2>0.
	 */
	private static String uploadStatusCondition(boolean gt)
	{
		return new StringBuilder("status & 2").append(gt ? ">" : "=").append("0").toString();
	}

	public final List<Picture> queryClientChecked()
	{
		// Selects rows with bit 1 set, bit 2 clear, client_check 1 and client_compressed 0.
		StringBuilder sb = new StringBuilder();
		sb.append(backupStatusCondition(true)).append(" AND ").append(uploadStatusCondition(false));
		sb.append(" AND client_check=1");
		sb.append(" AND client_compressed=0");
		String selection = sb.toString();
		List<Picture> list = queryList(COLUMNS_ALL, selection, null, null);
		
		fillPaths(list);
		return list;
	}

	public final List<Picture> queryUnverified()
	{
		// Uses the same filter that markAllVerified updates, so after a successful markAllVerified
		// this returns no rows until new ones match.
		StringBuilder sb = new StringBuilder();
		sb.append(backupStatusCondition(true)).append(" AND ").append(uploadStatusCondition(false));
		sb.append(" AND client_compressed=0");
		sb.append(" AND verified=0");
		String selection = sb.toString();
		List<Picture> list = queryList(COLUMNS_ALL, selection, null, null);
		
		fillPaths(list);
		return list;
	}

	public final boolean markAllVerified()
	{
		// Sets verified to 1 on the rows queryUnverified lists, and returns true when update2
		// reports more than zero changed rows.
		StringBuilder sb = new StringBuilder();
		sb.append(backupStatusCondition(true)).append(" AND ").append(uploadStatusCondition(false));
		sb.append(" AND client_compressed=0");
		sb.append(" AND verified=0");
		
		ContentValues values = new ContentValues();
		values.put("verified", 1);
		return update2(values, sb.toString(), null) > 0;
	}
	
	public final List<Picture> queryPackagePictures(String packageName, int flag, int limitCount, int limitAppend) {
		// status is compared for equality with flag, not as a bit test, so flag 1 matches status 1
		// but not status 3. A limitCount of -1 turns paging off; otherwise limitCount is the
		// offset and limitAppend the count.
		StringBuffer sbWhere = new StringBuffer();
		sbWhere.append("package_name").append("=").append(sqlLiteral(packageName)).append(" AND ");
		sbWhere.append("status").append("=").append(flag);
		String limit = limitCount != -1 ? limitCount + "," + limitAppend : null;
		String order = "CAST(create_time AS LONG) DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, sbWhere.toString(), null, order, limit);
		
		fillPaths(list);
		return list;
	}
	
	public final long[] getCountAndSizeByStatus(String packageName, int flag) {
		// Returns {row count, total size} for one package and one exact status value. An aggregate
		// query without GROUP BY yields one row even when nothing matches. On any exception the
		// array stays {0, 0}.
		long countAndSize[] = new long[2];
		Cursor cursor = null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT ");
			sbSQL.append(" COUNT(*)").append(",").append("SUM(").append("size");
			sbSQL.append(")");
			sbSQL.append(" FROM ");
			sbSQL.append("pictures");
			sbSQL.append(" WHERE ");
			sbSQL.append("package_name").append("=").append(sqlLiteral(packageName)).append(" AND ");
			sbSQL.append("status=").append(flag);
			
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				countAndSize[0] = cursor.getLong(0);
				countAndSize[1] = cursor.getLong(1);
			}
		} catch (Exception ex) {
            KLog.error(KLogFeature.alone, "PictureDAO.getPictureCountAndSize:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return countAndSize;
	}
	
	public final long[] getCountAndSizeNotCompressed(String packageName)
	{
		// Returns count and total size for one package, restricted by notCompressedCondition, in
		// the same {count, size} layout as getCountAndSizeByStatus.
		long countAndSize[] = new long[2];
		Cursor cursor = null;
		
		try
		{
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT ");
			sbSQL.append(" COUNT(*)").append(",").append("SUM(").append("size");
			sbSQL.append(")");
			sbSQL.append(" FROM ");
			sbSQL.append("pictures");
			sbSQL.append(" WHERE ");
			sbSQL.append("package_name").append("=").append(sqlLiteral(packageName)).append(" AND ");
			sbSQL.append(notCompressedCondition());
			
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				countAndSize[0] = cursor.getLong(0);
				countAndSize[1] = cursor.getLong(1);
			}
		}
		catch (Exception ex)
		{
			KLog.error(KLogFeature.alone, "PictureDAO.getPictureCountAndSize:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return countAndSize;
	}
	
	public final long[] getCheckedCountAndSize(String[] packageNames, int type) {
		// Counts rows whose status equals type and adds the matching check column: type 1 requires
		// client_check=1, type 2 requires server_check=1, and any other type adds no check. With
		// type 2, the filter starts status=2 AND server_check=1. A null or empty array covers all
		// packages.
		long countAndSize[] = new long[2];
		Cursor cursor = null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT ");
			sbSQL.append(" COUNT(*)").append(",").append("SUM(").append("size");
			sbSQL.append(")");
			sbSQL.append(" FROM ");
			sbSQL.append("pictures");
			sbSQL.append(" WHERE ");
			sbSQL.append("status").append("=").append(type);
			if (type == 1) {
				sbSQL.append(" AND ").append("client_check").append("=1");
			} else if (type == 2) {
				sbSQL.append(" AND ").append("server_check").append("=1");
			}
			if (packageNames != null && packageNames.length > 0) {
				sbSQL.append(" AND ").append(
						inStrings("package_name", packageNames));
			}
			
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				countAndSize[0] = cursor.getLong(0);
				countAndSize[1] = cursor.getLong(1);
			}
		} catch (Exception ex) {
            KLog.error(KLogFeature.alone, "PictureDAO.getPictureCheckedAndSize:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return countAndSize;
	}
	
	public final long getTotalCount() {
		// Counts every row regardless of status, and returns 0 with a log entry when the query
		// fails.
		long DownTotal = 0;
		Cursor cursor = null;

		StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(_id) FROM ")
				.append("pictures");
		String sql = stringBuilder.toString();
		try {
			cursor = getDatabase().rawQuery(sql, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				DownTotal = cursor.getLong(0);
			}
		} catch (Exception e) {
            KLog.error(KLogFeature.alone, "PictureDAO.getSize:" + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return DownTotal;
	}

    public final void resetBySystemIds(Set<Long> dirPathGroup) {
        // For rows with status exactly 3, this drops the local side: status becomes 2, system_id
        // 0, _path NULL, client_compressed and client_check 0, and server_check 1. Rows with any
        // other status are left alone, and SQL errors are ignored.
        if (dirPathGroup != null && dirPathGroup.size() > 0) {
            StringBuilder clause = new StringBuilder("UPDATE pictures SET ");
            String sql = clause.append("client_check=0,server_check=1,")
                    .append("client_compressed=0,status=").append(2)
                    .append(",system_id=0,_path")
                    .append("=null WHERE status=").append(3)
                    .append(" AND ")
                    .append(inIterable("system_id", dirPathGroup))
                    .toString();
            try {
                getDatabase().execSQL(sql);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public final void resetByPath(String correctPath)
	{
		// Performs the same reset as resetBySystemIds, selected by _path. A null or empty path
		// does nothing.
		if (correctPath==null||correctPath.length()==0) { return; }
		StringBuilder clause = new StringBuilder("UPDATE pictures SET ");
		String sql = clause.append("client_check=0,server_check=1,")
				.append("client_compressed=0,status=").append(2)
				.append(",system_id=0,_path")
				.append("=null WHERE status=").append(3)
				.append(" AND _path=").append(sqlLiteral(correctPath))
				.toString();
		try
		{
			getDatabase().execSQL(sql);
		}
		catch (Exception e)
		{
			// ignored
		}
	}

	public final void resetBySystemId(long systemId) {
		// Performs the same reset for a single system id; ids of 0 or below are skipped.
		if (systemId <= 0) {
			return;
		}
		StringBuilder clause = new StringBuilder("UPDATE pictures SET ");
		String sql = clause.append("client_check=0,server_check=1,")
				.append("client_compressed=0,status=").append(2)
				.append(",system_id=0,_path")
				.append("=null WHERE status=").append(3)
				.append(" AND system_id=").append(systemId)
				.toString();
		try {
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			// ignored
		}
	}
	
	public final boolean setClientChecked(long[] pictureIds, boolean checked) {
		// ContentValues stores the boolean as 1 or 0. Only rows among the given ids that pass
		// notCompressedCondition change, so ids of uploaded or compressed rows are skipped without
		// notice. Returns true when update2 reports a change.
		ContentValues values = new ContentValues();
		values.put("client_check", checked);
		StringBuilder condition = new StringBuilder();
		condition.append(notCompressedCondition()).append(" AND ").append(inLongList("_id", pictureIds));
		return update2(values, condition.toString(), null) > 0;
	}
	
	public final boolean setServerChecked(long[] pictureIds, boolean checked) {
		// Does the same for server_check, limited to rows passing uploadedCondition.
		ContentValues values = new ContentValues();
		values.put("server_check", checked);
		StringBuilder condition = new StringBuilder();
		condition.append(uploadedCondition()).append(" AND ").append(inLongList("_id", pictureIds));
		return update2(values, condition.toString(), null) > 0;
	}
	
	public final int countByPackage(String packageName) {
		// Counts rows of one package with status bit 1 set, whatever bit 2 holds.
		StringBuilder condition = new StringBuilder();
		condition.append(backupStatusCondition(true)).append(" AND ").append("package_name")
		.append("=").append(sqlLiteral(packageName));
		return countWhere(condition.toString());
	}
	
	public final int countBackedUpAll() {
		// Counts rows across all packages whose status has bit value 2 set.
		StringBuffer where = new StringBuffer();
		where.append(uploadStatusCondition(true));
		String parentPath = null;
		if (!android.text.TextUtils.isEmpty(parentPath))
		{
			where.append(" AND ");
			where.append("package_name");
			where.append("=");
			where.append(sqlLiteral(parentPath));
		}
		return countWhere(where.toString());
	}
	
	public final int countNotCompressedAll()
	{
		// Counts rows with status exactly 1 without checking client_compressed;
		// countNotCompressedSpecial adds client_compressed=0.
		StringBuffer where = new StringBuffer();
		where.append("status")
				.append("=")
				.append(1);
		return countWhere(where.toString());
	}
	
	public final void commitCompression(List<Long> targetIds) {
		// Finishes compression in four ordered steps. First, bit value 2 is cleared from status
		// and the server name, server key and server check are reset, for the given ids or for
		// every row when the list is null or empty; status 3 becomes 1 and status 2 becomes 0.
		// Next, the md5 columns of compressed rows are set to NULL, and then size takes
		// middle_size where that is positive. Last, deleteDeleted removes rows that reached status
		// 0, so the first step must run before it.
		StringBuilder condition = new StringBuilder("UPDATE pictures SET ");
		// status &~ (1<<1) parses as status & (~2), which clears only bit value 2 and keeps bit
		// value 1.
		condition.append("status = (status &~ (1<<").append(1);
		condition.append(")), server_name='',server_unique_key").append("='',server_check=0");
		if(targetIds != null && targetIds.size() > 0){
			condition.append(" WHERE ").append(inIterable("_id", targetIds));
		}
		// This statement is not guarded, so an SQL error here propagates and the later steps do
		// not run.
		getDatabase().execSQL(condition.toString());
		condition = new StringBuilder();
		condition.append("client_compressed").append("=").append(1);
		if(targetIds != null && targetIds.size() > 0){
			condition.append(" AND ").append(inIterable("_id", targetIds));
		}
		ContentValues values = new ContentValues();
		values.put("md5", (String)null);
		values.put("md5_middle", (String)null);
		values.put("md5_small", (String)null);
		update2(values, condition.toString(), null);
		// Copies the size recorded by markCompressed into size; rows with middle_size 0 keep their
		// old size. Errors in this step are ignored.
		String sql = new StringBuilder().append("UPDATE ").append("pictures").append(" SET ")
				.append("size").append(" = ")
				.append("middle_size")
				.append(" WHERE ")
				.append("client_compressed")
				.append("=").append(1).append(" AND ")
				.append("middle_size")
				.append(" >0 ")
				.append(targetIds != null && targetIds.size() > 0 ? (" AND " + inIterable("_id",
						targetIds)) : "")
				.toString();
		try {
			getDatabase().execSQL(sql);
		}catch (Exception ignored){

		}
		deleteDeleted();
	}
	
	public final void resetPackage(String packageName) {
		// Clears status bit value 1 and unlinks the local file by setting unique_key to empty,
		// client_check and system_id to 0, and _path to NULL. It applies to one package, or to
		// every row when packageName is null or empty. Status 3 becomes 2 and status 1 becomes 0;
		// rows left at 0 stay until deleteDeleted runs. Errors are ignored.
		StringBuffer condition = new StringBuffer();
		condition.append("UPDATE ").append("pictures").append(" SET ");
		condition.append("status").append(" = (status &~ (1<<").append(0);
		condition.append(")), ").append("unique_key").append("='',");
		condition.append("client_check").append("=0,");
		condition.append("system_id").append("=0,");
		condition.append("_path").append("=null ");
		if(!android.text.TextUtils.isEmpty(packageName)) {
			condition.append(" WHERE ").append(inStrings("package_name", packageName));	
		}
		try {
			getDatabase().execSQL(condition.toString());
		} catch (Exception ignored) {
			
		}
	}
	
	public final void deleteDeleted() {
		// Removes rows whose status has no value left at all. An SQL error here propagates to the
		// caller.
		StringBuffer condition = new StringBuffer();
		condition.append("DELETE FROM ").append("pictures");
		condition.append(" WHERE  ").append("status").append(" = 0");
		getDatabase().execSQL(condition.toString());
	}
	
	public final List<Picture> queryByIds(List<Long> ids) {
		// A null or empty id list returns a new empty list without querying.
		List<Picture> list = null;
		if(ids != null && ids.size() != 0) {
			StringBuilder condition = new StringBuilder();
			condition.append(inIterable("_id", ids));
			list = queryList(COLUMNS_ALL, condition.toString(), null, null);
			fillPaths(list);
		}else {
			list = new ArrayList<Picture>();
		}
		return list;
	}
	
	public final int countUploadedAll2() {
		// Counts rows with status exactly 3, meaning both bits are set.
		StringBuilder condition = new StringBuilder("status=3");
		return countWhere(condition.toString());
	}
	
	public final int countNotCompressedSpecial() {
		// Counts rows with status exactly 1 and client_compressed 0.
		StringBuilder condition = new StringBuilder();
		condition.append(notCompressedCondition());
		
		return countWhere(condition.toString());
	}

    /**
     * Records a finished compression for rows matching the package name and name with status bit 1
     * set: client_compressed becomes 1, middle_size the new size and client_check 0.
     * commitCompression later copies middle_size into size. The method is synchronized on this DAO
     * instance.
     */
    public final synchronized void markCompressed(String packageName, String name, long size, String path) {
		// When a path is given, the file must exist and be exactly size bytes long, otherwise
		// nothing changes; an empty path skips this check. For size 5000 and a 4999-byte file, the
		// row is left as it is.
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (!(f.exists() && f.length() == size)) {
				return;
			}
		}
        StringBuilder condition = new StringBuilder();
        String sqlSelect = condition.append("UPDATE ").append("pictures").append(" SET ")
                .append("client_compressed").append(" = ").append(1).append(",")
                .append("middle_size").append(" = ").append(size).append(",")
                .append("client_check").append(" = ").append("0")
                .append(" WHERE ")
                .append(backupStatusCondition(true))
                .append(" AND ").append("package_name").append("=?")
                .append(" AND ").append("name").append("=?").toString();
        try {
            // The package name and name are bound as arguments, and String.valueOf turns null into
            // the text null. Errors are ignored.
            getDatabase().execSQL(sqlSelect, new Object[] { String.valueOf(packageName), String.valueOf(name) });
        } catch (Exception ignored) {

        }
    }
	
	public final Set<Long> getSystemIds() {
		// Collects every distinct system_id in the table, including 0 for unlinked rows. Query
		// errors are not caught here.
		Set<Long> set = new HashSet<Long>();
		Cursor c = null;
		try{
			String[] cols = new String[]{"system_id"};
			c = query2(cols, null, null);
			if(c != null) {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop body
				// never runs.
				c.moveToFirst();
				while(c.isAfterLast() == false) {
					long id = c.getLong(0);
					set.add(id);
					c.moveToNext();
				}	
			}
		}finally {
			if(c != null) {
				c.close();	
			}
		}
		return set;
	}
	
	public final boolean clearClientChecks(List<Long> list) {
		// Sets client_check to 0 for the listed ids whose client_compressed is 0, and returns true
		// when update2 reports a change.
		ContentValues values = new ContentValues();
		values.put("client_check", 0);
		StringBuilder condition = new StringBuilder();
		condition.append("client_compressed=0 AND ");
		condition.append(inIterable("_id", list));
		return update2(values, condition.toString(), null) > 0;
	}
	
	public final boolean updatePicture(Picture pic) {
		// Writes every column of pic to the row with its file id, and returns true when update2
		// reports a changed row.
		StringBuilder condition = new StringBuilder();
		condition.append("_id").append("=").append(pic.getFileId());
		return update2(toContentValues(pic), condition.toString(), null) > 0;
	}
	
	public final Picture getById(long id)
	{
		// Loads one full row by _id and resolves its path. fillPath returns early on null, so if
		// queryFirst gives null for a missing id, null is returned.
		StringBuilder condition = new StringBuilder();
		condition.append("_id").append("=").append(id);
		
		Picture pic = (Picture)queryFirst(COLUMNS_ALL, condition.toString(), null);
		fillPath(pic);
		return pic;
	}

	public final long insertPicture(Picture picture) {
		// Inserts one row outside the transaction used by insertPictures. Unlike there, null text
		// values are written as NULL here, not as empty strings.
		return insert2(toContentValues(picture));
	}
	
	public final void setServerCheckedByKey(String key) {
		// Deletes every row whose server_unique_key equals key; nothing is set. The key is quoted
		// with sqlLiteral, whereas deleteByServerUniqueKey binds it as an argument.
		StringBuilder conditions = new StringBuilder();
		conditions.append("server_unique_key").append("=").append(sqlLiteral(key));
		deleteWhere(conditions.toString(), null);
	}

	public final long[] getCountAndSizeBackedUp(String packageName)
	{
		// Returns {count, size} for one package where status bit value 2 is set.
		return getCountAndSize("package_name" + "=" + sqlLiteral(packageName) + " AND " + uploadStatusCondition(true));
	}
	
	public final long[] getCountAndSizeOtherPackages(boolean isOr)
	{
		// When isOr is true, counts rows outside the package named other; when false, counts that
		// package alone. Both cases require status bit 1. Rows with a NULL package_name satisfy
		// neither comparison.
		StringBuffer sb = new StringBuffer();
		sb.append("package_name");
		if (isOr) {
			sb.append("!='");
		}else {
			sb.append("='");
		}
		
		sb.append("other");
		sb.append("' AND ");
		sb.append(backupStatusCondition(true));
		return getCountAndSize(sb.toString());
	}

	public final List<String> getAllPackageNames() {
		// Groups by package_name to read each name once, skipping NULL and empty names. On a query
		// error it logs and returns the names collected so far.
		List<String> packageNames = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			String selection = null;
			String[] columnNames = new String [] {"package_name"};
			cursor = getDatabase().query(getTableName(), columnNames, selection, null, "package_name", null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (true != cursor.isAfterLast()) {
					String name = cursor.getString(0);
					if (TextUtils.isEmpty(name) == false) {
						packageNames.add(name);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			KLog.error(KLogFeature.alone, "PictureDAO.findAllPackageName:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return packageNames;
	}
	
	/** Clears the client or server check. If 'folder' is null, clears all checks; otherwise
	 * only the checks of the 'folder' package. */
	public final boolean clearCheckByPackage(boolean isClient, String folder) {
		ContentValues values = new ContentValues();
		values.put(isClient ? "client_check" : "server_check", 0);
		String condition = null;
		// Only null means all rows. An empty folder still builds a condition and matches only rows
		// whose package_name is empty.
		if (folder != null) {
			condition = new StringBuilder().append("package_name").append("=").append(sqlLiteral(folder)).toString();
		}
		return update2(values, condition, null) > 0;
	}

	public final long sumSizeByIds(long[] ids) {
		// Returns the total size of the given ids through sumSize; the result is 0 when the query
		// fails.
		return sumSize(inLongList("_id", true, ids));
	}
	
	public final boolean setClientCheckedForPackage(String parentPath)
	{
		// Sets client_check to 1 on every row passing notCompressedCondition, limited to
		// parentPath when it is not null. An empty string is matched literally rather than meaning
		// all packages.
		ContentValues values = new ContentValues();
		values.put("client_check", 1);
		String condition = notCompressedCondition();
		if (parentPath != null)
		{
			condition += " AND package_name=" + sqlLiteral(parentPath);
		}
		return update2(values, condition, null) > 0;
	}
	
	public final boolean setServerCheckedForPackage(String parentPath)
	{
		// Works like setClientCheckedForPackage but sets server_check, over rows passing
		// uploadedCondition.
		ContentValues values = new ContentValues();
		values.put("server_check", 1);
		String condition = uploadedCondition();
		if (parentPath != null)
		{
			condition += " AND package_name=" + sqlLiteral(parentPath);
		}
		return update2(values, condition, null) > 0;
	}
	
	public final List<Long> getIdsForPackages(String[] packageNames) {
		// Returns the ids of rows whose status has bit value 2 set and whose package is in the
		// array, in cursor order. Errors are logged, and an empty or partial list is returned.
		Cursor cursor = null;
		StringBuilder sb = new StringBuilder();
		sb.append(uploadStatusCondition(true)).append(" AND ");
		sb.append(inStrings("package_name", packageNames));
		String condition = sb.toString();
		List<Long> idList = new ArrayList<Long>();
		try {
			String[] cols = new String[]{"_id"};
			cursor = query2(cols, condition, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(0);
					idList.add(id);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
           KLog.error(KLogFeature.alone, "PictureDAO.getServerIds:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return idList;
	}
	
	public final long sumSizeForPackage(String parentPath)
	{
		// Returns the total size of rows with bit value 2 set, for one package, or for all
		// packages when parentPath is null or empty.
		StringBuffer where = new StringBuffer();
		where.append(uploadStatusCondition(true));
		if (!android.text.TextUtils.isEmpty(parentPath))
		{
			where.append(" AND ");
			where.append("package_name");
			where.append("=");
			where.append(sqlLiteral(parentPath));
		}
		return sumSize(where.toString());
	}
	
	/**
	 * Shared SUM(size) helper. selection is appended raw after WHERE, so it must be a non-empty
	 * condition. Returns 0 when the query fails.
	 */
	private long sumSize(String selection)
	{
		Cursor cursor = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT SUM(").append("size").append(")");
		sbSQL.append(" FROM ").append("pictures");
		sbSQL.append(" WHERE ").append(selection);

		try
		{
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				long size = cursor.getLong(0);
				return size;
			}
		}
		catch (Exception ex)
		{
            KLog.error(KLogFeature.alone, "PictureDAO.size:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return 0;
	}
	
	public final List<Picture> queryOtherPackagesByParent(String parentPath) {
		// Selects rows of the package named other with bit 1 set, bit 2 clear and the given
		// parent_path. The path is bound as an argument, so a null parentPath becomes the text
		// null.
		StringBuffer where = new StringBuffer();
		where.append(backupStatusCondition(true)).append(" AND ");
		where.append(uploadStatusCondition(false)).append(" AND ");
		where.append("package_name").append("='").append("other");
		where.append("' AND ").append("parent_path").append("=?");
		List<Picture> list = queryList(COLUMNS_ALL, where.toString(), new String[] { String.valueOf(parentPath) }, null);
		fillPaths(list);
		return list;
	}
	
	public final long[] getCountAndSizeLarge(String packageName)
	{
		// Returns {count, size} of large-file rows in one package.
		return getCountAndSize("package_name" + "=" + sqlLiteral(packageName) + " AND " + largeFileCondition());
	}
	
	public final List<Picture> queryLargePictures(String packageName, int limitCount, int limitAppend)
	{
		// Returns large-file rows of one package, newest _id first. A limitCount of -1 disables
		// paging; otherwise limitCount is the offset and limitAppend the count.
		StringBuilder condition = new StringBuilder();
		condition.append("package_name").append("=").append(sqlLiteral(packageName)).append(" AND ");
		condition.append(largeFileCondition());
		String limit = limitCount != -1 ? limitCount + "," + limitAppend : null;
		String order = "_id DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, condition.toString(), null, order, limit);
		fillPaths(list);
		return list;
	}
	
	/**
	 * Counts large-file rows of one package; the int from countWhere is widened to long.
	 */
	public final long countLargeForPackage(String parentPath)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("package_name").append("=").append(sqlLiteral(parentPath)).append(" AND ");
		condition.append(largeFileCondition());
		return super.countWhere(condition.toString());
	}
	
	/** Uncompressed, uploaded pictures larger than 200 KB. */
	private static String largeFileCondition() {
		// 204800 is 200 × 1024 bytes. The test is strict, so a file of exactly 204800 bytes is not
		// large. status=3 requires both bits, and client_compressed must be 0.
		return compressedCondition(false) + " AND status=3 AND size > 204800";
	}
	
	/**
	 * Averages size over all rows of one package, whatever their status. AVG yields a real that
	 * getLong truncates, so sizes 100 and 101 average 100.5 and the method returns 100. Errors
	 * give 0.
	 */
	public final long averageSizeForPackage(String packageName)
	{
		Cursor cursor = null;
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("SELECT ").append("AVG(").append("size").append(")");
		sbSQL.append(" FROM ").append("pictures");
		sbSQL.append(" WHERE ").append("package_name").append("=").append(sqlLiteral(packageName));

		try
		{
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				long size = cursor.getLong(0);
				return size;
			}
		}
		catch (Exception ex)
		{
            KLog.error(KLogFeature.alone, "PictureDAO.size:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * An empty array returns a new list without querying. Otherwise rows come newest _id first,
	 * and ids not in the table are skipped.
	 */
	public final List<Picture> queryPicturesByIds(long[] pictureIds)
	{
		List<Picture> list = null;
		if (pictureIds.length == 0) { 
			list = new ArrayList<Picture>();
		} else {
			StringBuilder condition = new StringBuilder();
			condition.append(inLongList("_id", pictureIds));
			list = queryList(COLUMNS_ALL, condition.toString(), null, "_id DESC");
			fillPaths(list);
		}
		
		return list;
	}
	
	/**
	 * Counts rows passing uploadedCondition.
	 */
	public final int countUploaded()
	{
		return countWhere(uploadedCondition());
	}
	
	/**
	 * Sums size over rows passing uploadedCondition, and returns 0 when there is no cursor or the
	 * query fails.
	 */
	public final long sumUploadedSize() {
		Cursor cursor = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT ");
		sbSQL.append(" SUM(").append("size").append(")");
		sbSQL.append(" FROM ").append("pictures");
		sbSQL.append(" WHERE ").append(uploadedCondition());
		
		try
		{
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			long size = 0;
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				size = cursor.getLong(0);
			}
			return size;
		}
		catch (Exception ex)
		{
            KLog.error(KLogFeature.alone, "PictureDAO.getCountAndSize:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns {count, size} of server-checked uploaded rows, for the listed packages or for all
	 * packages when the array is null or empty.
	 */
	public final long[] getCountAndSizeServerChecked(String[] packages)
	{
		StringBuilder condition = new StringBuilder();
		condition.append(serverCheckedCondition());
		if (packages != null && packages.length > 0)
		{
			condition.append(" AND ").append(inStrings("package_name", packages));
		}
		return getCountAndSize(condition.toString());
	}

	/**
	 * Returns {count, size} of rows with client_check 1 that pass notCompressedCondition,
	 * optionally limited to the listed packages.
	 */
	public final long[] getCountAndSizeClientChecked(String[] packages)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("client_check=1 AND " + notCompressedCondition());
		if (packages != null && packages.length > 0)
		{
			condition.append(" AND ").append(inStrings("package_name", packages));
		}
		return getCountAndSize(condition.toString());
	}
	
	/**
	 * true gives client_compressed=1 and false gives client_compressed=0.
	 */
	private static String compressedCondition(boolean isCompressed) {
		return "client_compressed=" + (isCompressed ? 1 : 0);
	}
	
	private static String uploadedCondition()
	{
		// A row counts as uploaded when status is exactly 2, or when it is compressed and has bit
		// value 2 set. Status 3 with client_compressed 0 is not uploaded, but status 3 with
		// client_compressed 1 is. The outer parentheses keep the OR intact when callers join this
		// fragment with AND.
		return " ( status=2 OR  ( " + compressedCondition(true) + " AND " + uploadStatusCondition(true) + " )  ) ";
	}
	
	/**
	 * Adds server_check=1 to uploadedCondition.
	 */
	private String serverCheckedCondition() {
		return "server_check=1 AND " + uploadedCondition();
	}

	public final int countServerChecked()
	{
		return countWhere(serverCheckedCondition());
	}
	
	public final long sumSizeServerChecked()
	{
		return sumSize(serverCheckedCondition());
	}
	
	/**
	 * Counts rows with status bit value 1, including those that also have bit value 2.
	 */
	public final int countBackedUp()
	{
		return countWhere(backupStatusCondition(true));
	}

	/**
	 * Counts rows with status bit value 2, whatever bit 1 holds.
	 */
	public final int countUploading()
	{
		return countWhere(uploadStatusCondition(true));
	}
	
	/**
	 * Counts rows of one package with status bit value 2 set.
	 */
	public final int countUploadingForPackage(String packageName)
	{
		return countWhere("package_name= " + sqlLiteral(packageName) + "  AND " + uploadStatusCondition(true));
	}
	

	public final List<Picture> queryUploadedPictures(String parentPath, int limitCount, int limitAppend)
	{
		// Pages uploaded rows, newest create_time first. The package test is prepended only when
		// parentPath is not null, and an empty string is matched literally.
		String condition = uploadedCondition();
		if (parentPath != null)
		{
			condition = "package_name=" + sqlLiteral(parentPath) + " AND " + condition;
		}
		String limit = limitCount != -1 ? limitCount + "," + limitAppend : null;
		String order = "CAST(create_time AS LONG) DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, condition, null, order, limit);
		fillPaths(list);
		return list;
	}
	
	/**
	 * Returns {count, size} of uploaded rows for one package.
	 */
	public final long[] getCountAndSizeUploadedForPackage(String parentPath)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("package_name").append(" = ").append(sqlLiteral(parentPath)).append(" AND ").append(uploadedCondition());
		return getCountAndSize(sb.toString());
	}

	public final void setServerCheckedForPaths(String[] paths, boolean checked)
	{
		// The strings in paths are matched against package_name. Only uploaded rows change. A null
		// or empty array does nothing, and SQL errors are ignored.
		if (paths == null || paths.length == 0) { return; }

		StringBuilder clause = new StringBuilder();
		String whereClause = clause.append("UPDATE ").append("pictures").append(" SET ")
				.append("server_check").append("=").append(checked ? 1 : 0)
				.append(" WHERE ").append(uploadedCondition()).append(" AND ")
				.append(" ( ").append(inStrings("package_name", paths)).append(" ) ").toString();
		try
		{
			getDatabase().execSQL(whereClause);
		}
		catch (Exception ignored)
		{

		}
	}
	
	public final void setClientCheckedForPaths(String[] paths, boolean checked)
	{
		// Matches package_name the same way, but changes client_check on rows passing
		// notCompressedCondition. A null or empty array does nothing.
		if (paths == null || paths.length == 0) { return; }

		StringBuilder clause = new StringBuilder();
		String whereClause = clause.append("UPDATE ").append("pictures").append(" SET ")
				.append("client_check").append("=").append(checked ? 1 : 0)
				.append(" WHERE ").append(notCompressedCondition()).append(" AND ")
				.append(" ( ").append(inStrings("package_name", paths)).append(" ) ").toString();
		try
		{
			getDatabase().execSQL(whereClause);
		}
		catch (Exception ignored)
		{

		}
	}

	/**
	 * Sets server_check on every uploaded row, and ignores SQL errors.
	 */
	public final void setServerCheckedAll(boolean checked)
	{
		StringBuilder clause = new StringBuilder();
		clause.append("UPDATE ").append("pictures").append(" SET ")
				.append("server_check").append("=").append(checked ? 1 : 0)
				.append(" WHERE ").append(uploadedCondition());
		try
		{
			getDatabase().execSQL(clause.toString());
		}
		catch (Exception ignored)
		{

		}
	}

	/**
	 * Returns every uploaded row with server_check 1, with paths resolved.
	 */
	public final List<Picture> queryServerChecked()
	{
		String selection = serverCheckedCondition();
		List<Picture> list = queryList(COLUMNS_ALL, selection, null, null);
		fillPaths(list);
		return list;
	}

	/**
	 * Pages rows matched by packageCondition, meaning compressed rows of the package with bit
	 * value 2 set, newest create_time first.
	 */
	public final List<Picture> queryPackageSorted(String packageName, int limitCount, int limitAppend)
	{
		String selection = packageCondition(packageName);
		String limit = limitCount != -1 ? limitCount + "," + limitAppend : null;
		String order = "CAST(create_time AS LONG) DESC";
		List<Picture> list = queryListLimited(COLUMNS_ALL, selection, null, order, limit);
		fillPaths(list);
		return list;
	}

	/**
	 * Sums size using packageCondition, so only compressed rows with bit value 2 set are counted.
	 */
	public final long sumSizeBackedUpForPackage(String packageName)
	{
		return sumSize(packageCondition(packageName));
	}

	/**
	 * Counts rows using the same packageCondition filter.
	 */
	public final long countForPackage(String packageName)
	{
		return countWhere(packageCondition(packageName));
	}

	/**
	 * For package a, this gives package_name='a' AND status & 2>0 AND client_compressed=1.
	 */
	private static String packageCondition(String packageName) {
		return "package_name=" + sqlLiteral(packageName)
				+ " AND " + uploadStatusCondition(true) + " AND " + compressedCondition(true);
	}

	/**
	 * Shared {count, total size} helper for the count-and-size methods. selection goes raw after
	 * WHERE and must not be empty. Failures are logged and leave {0, 0}.
	 */
	private long[] getCountAndSize(String selection)
	{
		StringBuffer sbSQL = new StringBuffer();
		long[] countAndSize = new long[2];
		sbSQL.append("SELECT ").append(" COUNT(*)").append(",").append("SUM(").append("size");
		sbSQL.append(")");
		sbSQL.append(" FROM ");
		sbSQL.append("pictures");
		sbSQL.append(" WHERE ");
		sbSQL.append(selection);
		
		Cursor cursor = null;
		try
		{
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				countAndSize[0] = cursor.getLong(0);
				countAndSize[1] = cursor.getLong(1);
			}
		}
		catch (Exception ex)
		{
            KLog.error(KLogFeature.alone, "PictureDAO.getCountAndSize:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return countAndSize;
	}
	
	/**
	 * Sums size over large-file rows of one package, and returns 0 when the query fails.
	 */
	public final long sumLargeForPackage(String parentPath)
	{
		Cursor cursor = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT ").append("SUM(").append("size").append(")");
		sbSQL.append(" FROM ").append("pictures");
		sbSQL.append(" WHERE ").append("package_name").append("=").append(sqlLiteral(parentPath));
		sbSQL.append(" AND ").append(largeFileCondition());

		try
		{
			cursor = getDatabase().rawQuery(sbSQL.toString(), null);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				long size = cursor.getLong(0);
				return size;
			}
		}
		catch (Exception ex)
		{
            KLog.error(KLogFeature.alone, "PictureDAO.getCountAndSize:" + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns large-file rows of one package, limited by the id list, newest _id first.
	 */
	public final List<Picture> queryLargeByIds(String packageName, long[] pictureIds)
	{
		String condition = largeFileCondition();
		condition += " AND " + inLongList("_id", false, pictureIds);
		List<Picture> list = queryListLimited(COLUMNS_ALL, "package_name=" + sqlLiteral(packageName) + " AND " + condition, null, "_id DESC", null);
		fillPaths(list);
		return list;
	}

	/**
	 * Collects the system ids of linked rows whose path is still missing. Both NULL and empty are
	 * tested, because insertPictures stores empty strings while the reset methods write NULL.
	 * Query errors are not caught.
	 */
	public final Set<Long> getPendingSystemIds()
	{
		Cursor cursor = null;
		Set<Long> set = new HashSet<Long>();
		StringBuilder where = new StringBuilder();
		where.append("system_id").append(">0").append(" AND (").append("_path")
				.append(" is null OR ").append("_path").append("='')");
		try
		{
			String[] cols = new String[] { "system_id" };
			cursor = query2(cols, where.toString(), null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false)
				{
					long id = cursor.getLong(0);
					set.add(id);
					cursor.moveToNext();
				}
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return set;
	}

	/**
	 * Maps _id to the stored _path for linked rows with no name, testing NULL and empty as
	 * getPendingSystemIds does. The path value itself may be NULL or empty.
	 */
	public final LongSparseArray<String> getPathsMissingName() {
		Cursor cursor = null;
		LongSparseArray<String> set = new LongSparseArray<String>();
		StringBuilder where = new StringBuilder();
		where.append("system_id").append(">0").append(" AND (").append("name")
				.append(" is null OR ").append("name").append("='')");
		try
		{
			String[] cols = new String[] { "_id", "_path" };
			cursor = query2(cols, where.toString(), null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false)
				{
					long id = cursor.getLong(0);
					String path = cursor.getString(1);
					set.put(id, path);
					cursor.moveToNext();
				}
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return set;
	}

	/**
	 * Writes path to every row sharing the system id, not just one, and returns true when update2
	 * reports a change.
	 */
	public final boolean setPathForSystemId(String path, long sys_id) {
		ContentValues values = new ContentValues();
		values.put("_path", path);
		return update2(values, "system_id=" + sys_id, null) > 0;
	}
	
	/**
	 * Sets the name of one row by _id, and returns true when update2 reports a change.
	 */
	public final boolean setNameById(long id, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return update2(values, "_id=" + id, null) > 0;
	}

	/**
	 * Selects rows of the package named other with bit 1 set and bit 2 clear; system_id is not
	 * tested.
	 */
	public final List<Picture> queryOtherPackageUnlinked() {
		StringBuffer where = new StringBuffer();
		where.append(backupStatusCondition(true)).append(" AND ");
		where.append(uploadStatusCondition(false)).append(" AND ");
		where.append("package_name").append("='").append("other").append("'");
		List<Picture> list = queryList(COLUMNS_ALL, where.toString(), null, null);
		fillPaths(list);
		return list;
	}
	
	/**
	 * Selects rows whose unique_key equals the argument and whose status has bit 1 set; the value
	 * is quoted through sqlLiteral.
	 */
	public final List<Picture> queryByUniqueKey(String parentPath) {
		StringBuffer where = new StringBuffer();
		where.append(backupStatusCondition(true));
		String[] args = null;
		List<Picture> list = queryListLimited(COLUMNS_ALL, "unique_key=" + sqlLiteral(parentPath) + " AND " +
				where.toString(), args, null, null);
		fillPaths(list);
		return list;
	}
	
	/**
	 * Selects rows whose server_unique_key equals the argument and whose status has bit value 2
	 * set.
	 */
	public final List<Picture> queryByServerUniqueKey(String parentPath) {
		StringBuffer where = new StringBuffer();
		where.append(uploadStatusCondition(true));
		String[] args = null;
		List<Picture> list = queryListLimited(COLUMNS_ALL, "server_unique_key=" + sqlLiteral(parentPath) + " AND " +
                where.toString(), args, null, null);
		fillPaths(list);
		return list;
	}
	
	private void fillPaths(List<Picture> list) {
		// Resolves a path only for rows where isFlagOne holds and the stored _path is empty. The
		// result is written into the Picture object alone, and the table is not updated. Null or
		// empty lists are skipped.
		if (!CollectionUtils.isCollectionEmpty(list)) {
			for (Picture p : list) {
				if (p.isFlagOne() && TextUtils.isEmpty(p.getHashValue())) {
					p.setHashValue(resolvePath(p));
				}
			}
		}
	}
	
	/**
	 * Single-object form of fillPaths; it accepts null so getById can pass an empty lookup result
	 * straight in.
	 */
	private void fillPath(Picture p) {
		if (p == null) {
			return;
		}
		if(p.isFlagOne() && TextUtils.isEmpty(p.getHashValue())) {
			p.setHashValue(resolvePath(p));	
		}
	}

	private String resolvePath(Picture p) {
		// First asks ImageHelper for the path of the row's system id. If that is empty, it joins
		// the folder from BackupPicture.getRulePath(package_name, parent_path) with the name, so
		// folder /a/b and name x.jpg give /a/b/x.jpg. If either part is empty, the empty lookup
		// result is returned.
		String path = ImageHelper.getPathById(getContext(), p.getSystemId());
		if (TextUtils.isEmpty(path)) {
			String name = p.getName2();
			String dir = BackupPicture.getRulePath(p.getRemark(), p.getThumbPath());
			if (!(TextUtils.isEmpty(dir) || TextUtils.isEmpty(name))) {
				path = new File(dir, name).getAbsolutePath();
			}
		}
		return path;
	}

	public final void deleteByServerUniqueKey(String serverKey) {
		// The key is bound as an argument, and String.valueOf turns null into the text null.
		deleteWhere("server_unique_key = ?", new String[] { String.valueOf(serverKey) });
	}

	public final void deleteById(long key) {
		StringBuilder builder = new StringBuilder();
		builder.append("_id").append("=").append(key);
		deleteWhere(builder.toString(), null);
	}

	public final List<Picture> getByIds(long[] ids) {
		// Runs one getById query per id, in the order given, and skips ids with no row. Null or
		// empty input returns an empty list.
		List<Picture> list = new ArrayList<Picture>();
		if (ids != null && ids.length != 0) {
			for (long id : ids) {
				Picture p = getById(id);
				if (p != null) {
					list.add(p);
				}
			}
		}
		return list;
	}

    /**
     * Loads a reduced set of columns for the given ids, keyed by picture id.
     *
     * @param idGroup
     * @return
     */
    public final HashMap<Long, Picture> getSimplePictureMap(long[] idGroup) {
        // Only the COLUMNS subset is read, so fields such as md5, the check flags and
        // client_compressed stay at Picture defaults. Passing these objects to updatePicture would
        // write those defaults over the stored values.
        HashMap<Long, Picture> maps = new HashMap<Long, Picture>();
        if (idGroup != null && idGroup.length > 0) {
            String selection = inLongList("_id", idGroup);
            Cursor cursor = query2(COLUMNS, selection, null);
            if (cursor != null) {
                try {
                    // Duplicate ids in idGroup collapse to one map entry. On an error the loop
                    // stops, the error is logged, and the map keeps the rows read so far.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Picture p = new Picture();
                        p.setFileId(cursor.getLong(cursor.getColumnIndex("_id")));
                        p.setFlags(cursor.getInt(cursor.getColumnIndex("status")));
                        p.setName(cursor.getString(cursor.getColumnIndex("name")));
                        p.setRemark(cursor.getString(cursor.getColumnIndex("package_name")));
                        p.setOriginalPath(cursor.getString(cursor.getColumnIndex("server_name")));
                        p.setFileSize(cursor.getLong(cursor.getColumnIndex("size")));
                        p.setCachedName(cursor.getString(cursor.getColumnIndex("md5_small")));
                        p.setHashValue(cursor.getString(cursor.getColumnIndex("_path")));
                        p.setSystemId(cursor.getLong(cursor.getColumnIndex("system_id")));
                        p.setThumbPath(cursor.getString(cursor.getColumnIndex("parent_path")));
                        p.setWidth(cursor.getInt(cursor.getColumnIndex("orientation")));
                        p.setFolder(cursor.getString(cursor.getColumnIndex("unique_key")));
                        p.setParentName(cursor.getString(cursor.getColumnIndex("server_unique_key")));
                        p.setSize(cursor.getLong(cursor.getColumnIndex("create_time")));
                        // fillPath may replace an empty _path with a resolved one in the object
                        // only.
                        fillPath(p);
                        maps.put(p.getFileId(), p);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    KLog.error(KLogFeature.alone, "PictureDAO.getSimplePictureMap:" + e.getMessage());
                } finally {
					if (cursor != null) {
						cursor.close();
					}
                }
            }
        }
        return maps;
    }

    public final long sumSizeAll()
	{
		// Sums size over rows with status bit 1 set. An aggregate always yields one row, and
		// errors are swallowed, giving 0.
		String sql = "select sum(size) from pictures where " + backupStatusCondition(true);
		Cursor cursor = null;
		long size = 0L;
		try {
			cursor = getDatabase().rawQuery(sql, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				size = cursor.getLong(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return size;
	}

}
