/*
 * Maps browser bookmarks between BackupItem objects and rows of the "bookmark" table in the shared
 * BackupSchema, with each column tied to a generic BackupItem field. readRecord turns a cursor row
 * into an item, and toContentValues reverses that pairing, so a stored item reads back into the
 * same fields. getBrowserItems reads the rows for one location through listByLocation and converts
 * them into BrowserItem objects keyed by record key.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.backup.BackupItem;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.db.upgrade.BookmarkFaviconUpgrade;
import com.drarivik.kbackup.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签表
 * 
 */
public class BookmarkDao extends BaseTable {

	private static BookmarkDao INSTANCE = null;
	
	/**
	 * Binds this DAO to the "bookmark" table and registers BookmarkFaviconUpgrade as an upgrade
	 * step for it.
	 */
	public BookmarkDao(Context context) {
		super("bookmark", context, BackupSchema.getInstance());
		addUpgradeStep(BookmarkFaviconUpgrade.class);
	}
	
	/**
	 * Fills the item column by column. If any read throws, the error is printed and the partly
	 * filled item is still returned, so every field after the failing column keeps whatever
	 * BackupItem starts with.
	 */
	private static BackupItem readRecord(Cursor c) {
		BackupItem item = new BackupItem();
		try {
			item.setKey(c.getString(c.getColumnIndex("key")));
			item.setTitle(c.getString(c.getColumnIndex("title")));
			item.setPath(c.getString(c.getColumnIndex("url")));
			item.setHash(c.getString(c.getColumnIndex("visits")));
			item.setMimeType(c.getString(c.getColumnIndex("date")));
			item.setOwner(c.getString(c.getColumnIndex("bookmark")));
			item.setLabel(c.getString(c.getColumnIndex("created")));
			item.setData(c.getBlob(c.getColumnIndex("favicon")));
			item.setKind(c.getInt(c.getColumnIndex("has_favicon")));
			item.setExtra(c.getString(c.getColumnIndex("favicon_md5")));
			item.setSize(c.getLong(c.getColumnIndex("_size")));
			item.setExtraTwo(c.getString(c.getColumnIndex("favicon_path")));

			// The remaining columns are backup bookkeeping: location goes into state, the two
			// checked and ignore pairs into done, progress, errorCode and total, and _delete into
			// flags.
			item.setState(c.getInt(c.getColumnIndex("location")));
			item.setKey(c.getString(c.getColumnIndex("_group")));
			item.setDone(c.getInt(c.getColumnIndex("backup_checked")));
			item.setProgress(c.getInt(c.getColumnIndex("backup_ignore")));
			item.setErrorCode(c.getInt(c.getColumnIndex("restore_checked")));
			item.setTotal(c.getInt(c.getColumnIndex("restore_ignore")));
			item.setFlags(c.getInt(c.getColumnIndex("_delete")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	protected final Map<String, String> getColumns() {
		// Column name to SQL type declaration for the table. The key column is the primary key, so
		// two rows cannot share a key.
		Map<String, String> columns = new HashMap<String, String>();
		columns.put("key", "TEXT PRIMARY KEY");      // 主键
		columns.put("title", "TEXT");                // 书签标题
		columns.put("url", "TEXT");                  // 页面路径
		columns.put("visits", "TEXT");               // 页面url的访问次数
		columns.put("date", "TEXT");                 // 页面最后一次访问时间
		columns.put("bookmark", "TEXT");             // 书签
		columns.put("created", "TEXT");              // 创建时间
		columns.put("favicon", "BLOB");              // favicon
		columns.put("has_favicon", "INT");
		columns.put("favicon_md5", "TEXT");          // favicon md5
		columns.put("_size", "LONG");                // favicon字节大小
		columns.put("favicon_path", "TEXT");         // favicon路径
		columns.put("location", "INT");              // 存放位置
		columns.put("_group", "TEXT");               // 备份分组
		columns.put("backup_ignore", "INT");         // 备份忽略标志
		columns.put("backup_checked", "INT");
		columns.put("restore_ignore", "INT");
		columns.put("restore_checked", "INT");
		columns.put("_delete", "INT");
		return columns;
	}

	@Override
	public final boolean usesSqlSum() {
		return true;
	}

	@Override
	public final long getTables() {
		return 1024L;
	}

	@Override
	protected final CloudItem fromCursor(Cursor c) {
		// fromCursor and readRow both delegate to readRecord, so a row maps the same way whichever
		// hook reads it. The cursor index is not used.
		return readRecord(c);
	}

	@Override
	protected final Object readRow(Cursor c, int index) {
		return readRecord(c);
	}

	@Override
	protected final ContentValues toContentValues(CloudItem t) {
		// Any CloudItem that is not a BackupItem fails here with ClassCastException.
		BackupItem bookmark = (BackupItem) t;
    	ContentValues value = new ContentValues();
    	// Every column is written, and each pairing must match readRecord so that a stored item
    	// reads back with the same field values.
    	value.put("key", bookmark.getKey());
    	value.put("title", bookmark.getTitle());
    	value.put("url", bookmark.getPath());
    	value.put("visits", bookmark.getHash());
    	value.put("date", bookmark.getMimeType());
    	value.put("bookmark", bookmark.getOwner());
    	value.put("created", bookmark.getLabel());
    	value.put("favicon", bookmark.getData());
    	value.put("has_favicon", bookmark.getKind());
    	value.put("favicon_md5", bookmark.getExtra());
    	value.put("_size", bookmark.getSize());
    	value.put("favicon_path", bookmark.getExtraTwo());

    	value.put("location", bookmark.getState());
    	value.put("_group", bookmark.getKey());
    	value.put("backup_ignore", bookmark.getProgress());
    	value.put("backup_checked", bookmark.getDone());
    	value.put("restore_ignore", bookmark.getTotal());
    	value.put("restore_checked", bookmark.getErrorCode());
    	value.put("_delete", bookmark.getFlags());
		return value;
	}
	
	/**
	 * 按位置读取书签, 转换为以key为键的BrowserItem
	 */
	public final Map<String, BrowserItem> getBrowserItems(int from, boolean canContainEmpty) {
		// Each row becomes one BrowserItem whose title is the record key, and that title is also
		// its map key.
		List<BackupItem> backups = listByLocation(from, canContainEmpty);
		Map<String, BrowserItem> items = new HashMap<String, BrowserItem>();
		for (BackupItem backup : backups) {
			BrowserItem item = new BrowserItem();
			item.setTitle(backup.getKey());
			item.setState(backup.getState());
			item.setUrl(backup.getTitle());
			item.setPageTitle(backup.getPath());
			try {
				// A value that the parser rejects by throwing leaves only that field unset, and
				// the loop moves on to the next field.
				item.setVisitCount(StringUtils.parseInt(backup.getHash()));
			} catch (Exception e) {
			}
			try {
				item.setFolderId(StringUtils.parseInt(backup.getOwner()));
			} catch (Exception e) {
			}
			item.setPosition(backup.getKind());
			try {
				item.setLastVisitTime(StringUtils.parseLong(backup.getMimeType()));
			} catch (Exception e) {
			}
			try {
				item.setCreatedTime(StringUtils.parseLong(backup.getLabel()));
			} catch (Exception e) {
			}
			item.setFaviconUrl(backup.getExtraTwo());
			item.setSyncStatus(backup.getDone());
			item.setSyncMode(backup.getErrorCode());
			// If two rows share a key, the later row replaces the earlier one in the map.
			items.put(item.getTitle(), item);
		}
		return items;
	}
}
