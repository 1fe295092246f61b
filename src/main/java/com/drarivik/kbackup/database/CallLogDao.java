/*
 * Stores call log entries in the "calllog" table of the shared BackupSchema, holding each one in
 * the generic fields of a MessageItem. readRecord and toContentValues keep the same
 * column-to-field pairing in both directions. getCallLogItems reads one location's rows and merges
 * the entries that share a location and phone number, adding contact names and photos from the
 * static maps in ContactsSyncManager. findByNumberSince looks up entries by exact number that come
 * after a given time.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.aidl.CalllogItem;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.MessageItem;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogDao extends BaseTable{

	private static CallLogDao INSTANCE = null;
	
	public CallLogDao(Context context) {
		super("calllog", context, BackupSchema.getInstance());
	}

	/**
	 * Name goes to title, date to body, type to sender, number to receiver and duration to time.
	 * If a read throws, the error is printed and the partly filled item is returned.
	 */
	private static MessageItem readRecord(Cursor c) {
		MessageItem mItem = new MessageItem();
    	try {
	    	mItem.setKey(c.getString(c.getColumnIndex("key")));
	    	mItem.setTitle(c.getString(c.getColumnIndex("_name")));
	    	mItem.setBody(c.getString(c.getColumnIndex("_date")));
	    	mItem.setSender(c.getString(c.getColumnIndex("_type")));
	    	mItem.setReceiver(c.getString(c.getColumnIndex("number")));
	    	mItem.setTime(c.getString(c.getColumnIndex("duration")));
	    	
	    	mItem.setState(c.getInt(c.getColumnIndex("location")));
	    	mItem.setKey(c.getString(c.getColumnIndex("_group")));
	    	mItem.setDone(c.getInt(c.getColumnIndex("backup_checked")));
	    	mItem.setProgress(c.getInt(c.getColumnIndex("backup_ignore")));
	    	mItem.setErrorCode(c.getInt(c.getColumnIndex("restore_checked")));
	    	mItem.setTotal(c.getInt(c.getColumnIndex("restore_ignore")));
	    	mItem.setFlags(c.getInt(c.getColumnIndex("_delete")));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return mItem;
    }

	/**
	 * Column name to SQL type declaration, with the key column as primary key. Date, type, number
	 * and duration are all stored as TEXT.
	 */
	@Override
	protected final Map<String, String> getColumns() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "TEXT PRIMARY KEY"); // 主键
		map.put("_name", "TEXT");           // 名字
		map.put("_date", "TEXT");           // 日期
		map.put("_type", "TEXT");           // 电话类型
		map.put("number", "TEXT");          // 电话号码
		map.put("duration", "TEXT");        // 通话时间
		map.put("location", "INT");         // 存放位置
		map.put("_group", "TEXT");          // 备份分组
		map.put("backup_ignore", "INT");    // 备份忽略标志
		map.put("backup_checked", "INT");
		map.put("restore_ignore", "INT");
		map.put("restore_checked", "INT");
		map.put("_delete", "INT");
		return map;
	}

	@Override
	public final boolean usesSqlSum() {
		return false;
	}

	@Override
	public final long getTables() {
		return 512L;
	}

	/**
	 * Both cursor hooks delegate to readRecord, and the index is ignored.
	 */
	@Override
	protected final CloudItem fromCursor(Cursor c) {
		return readRecord(c);
	}

	@Override
	protected final Object readRow(Cursor c, int index) {
		return readRecord(c);
	}

	@Override
	protected final ContentValues toContentValues(CloudItem t) {
		// Any CloudItem that is not a MessageItem fails here with ClassCastException.
		MessageItem mItem = (MessageItem) t;
    	ContentValues value = new ContentValues();
        value.put("key", mItem.getKey());
        value.put("_name", mItem.getTitle());
        value.put("_date", mItem.getBody());
        value.put("_type", mItem.getSender());
        value.put("number", mItem.getReceiver());
        value.put("duration", mItem.getTime());
        
        value.put("location", mItem.getState());
        value.put("_group", mItem.getKey());
        value.put("backup_ignore", mItem.getProgress());
        value.put("backup_checked", mItem.getDone());
        value.put("restore_ignore", mItem.getTotal());
        value.put("restore_checked", mItem.getErrorCode());
        value.put("_delete", mItem.getFlags());
		return value;
	}
	
	/**
	 * 按位置读取通话记录, 同一位置同一号码的记录合并为一条
	 */
	public final Map<String, CalllogItem> getCallLogItems(int from, boolean canContainEmpty) {
		long begin = System.currentTimeMillis();
		List<MessageItem> messages = listByLocation(from, canContainEmpty);
		Map<String, String> keys = new HashMap<String, String>();
		Map<String, CalllogItem> calllogs = new HashMap<String, CalllogItem>();
		for (MessageItem message : messages) {
			CalllogItem item = new CalllogItem();
			item.setTitle(message.getKey());
			item.setState(message.getState());
			// The call type is parsed from the sender field and the call time from the body field,
			// mirroring the column pairing in readRecord.
			int type = NumberUtils.parseInt(message.getSender());
			item.setCallTime(NumberUtils.parseLong(message.getBody()));
			item.setCallType(type);
			String name = message.getReceiver();
			// The number is reduced to its caller-ID min-match form, and that form is the lookup
			// key in both ContactsSyncManager maps. If the number has no entry, it stays as the
			// contact name.
			String phoneNumber = PhoneNumberUtils.toCallerIDMinMatch(name);
			if (ContactsSyncManager.phoneNames.containsKey(phoneNumber)) {
				name = ContactsSyncManager.phoneNames.get(phoneNumber);
			}
			
			item.setContactName(name);
			// The stored numbers -1 and -2 are shown as fixed labels in place of a name.
			if(name.equals("-1")){
				item.setContactName("Unknown number");
			}
			if(name.equals("-2")){
				item.setContactName("Private number");
			}
			String photo = "";
			// When no photo is found, the call note is the empty string.
			if (ContactsSyncManager.phonePhotos.containsKey(phoneNumber)) {
				photo = ContactsSyncManager.phonePhotos.get(phoneNumber);
			}
			item.setCallNote(photo);
			item.setSyncStatus(message.getDone());
			item.setSyncMode(message.getErrorCode());
			
			// The grouping key is the location followed by the min-match form of the number. An
			// empty number gives just the location, so all entries in one location with an empty
			// number merge into a single group.
			String unikey = "" + message.getState();
			if(!message.getReceiver().isEmpty())
				unikey = unikey +  PhoneNumberUtils.toCallerIDMinMatch(message.getReceiver());
			// A later entry in an existing group changes the group's time and type only if it is
			// newer, and its record key is always added to the group's numbers. The result stays
			// keyed by the first record's key.
			if (keys.containsKey(unikey)) {
				String key = keys.get(unikey);
				if(calllogs.get(key).getCallTime() < item.getCallTime())
            	{
            		calllogs.get(key).setCallTime(item.getCallTime());
            		calllogs.get(key).setCallType(item.getCallType());
            	}
				calllogs.get(key).addNumber(item.getTitle());
			} else {
				keys.put(unikey, item.getTitle());
				List<String> numbers = new ArrayList<String>();
				numbers.add(item.getTitle());
				item.setNumbers(numbers);
				calllogs.put(item.getTitle(), item);
			}
		}
		long end = System.currentTimeMillis();
		// Logs how long the conversion took, in milliseconds.
		Log.e("给ui提供数据时间:", "" + (end - begin));
		return calllogs;
	}
	
	public final List<MessageItem> findByNumberSince(String number,long startTime) {
		StringBuilder sb = new StringBuilder();
		String[] params = new String[] {number,String.valueOf(startTime)};
		// Bound parameters avoid any quoting. Because _date is TEXT and startTime is bound as a
		// string, the comparison is textual, which orders like the numbers only when both have the
		// same digit count, as 13-digit millisecond times do.
		sb.append("number = ?").append(" AND ").append("_date > ?");
		return queryList(COLUMNS_ALL, sb.toString(), params, null);
	}
}
