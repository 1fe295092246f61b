/*
 * Describes one backup category by name, value and extra text, together with a list of labeled
 * counts. It also declares the module identifier strings for the kinds of data backed up.
 */
package com.drarivik.kbackup.net.request;

import java.util.List;

public final class BackupCategory {
	
	/**
	 * These identifiers are public static but not final, so any code can reassign them at run
	 * time; read them through the fields rather than copying their values.
	 */
	public static String CONTACT_MODULE = "contact";
	public static String SMS_MODULE = "sms";
	public static String CALLLOG_MODULE = "calllog";
	public static String CALENDAR_MODULE = "calendar";
	public static String DICTIONARY_MODULE = "dictionary";
	public static String CLOCK_MODULE = "clock";
	public static String BOOKMARK_MODULE = "bookmark";
	public static String PHOTO_MODULE = "photo";
	public static String BACKUP_APP_MODULE = "backup_app";
	public static String AUDIO_MODULE = "audio";
	public static String MMS_MODULE = "mms"; // 彩信
	public static String CONTACT_GROUP_MODULE = "contactg"; // 联系人群组
	public static String EVENT_MODULE = "event"; // 事件日志

	private String name;
	private String value;
	private String extra;
	/**
	 * Stored and returned as given, so the caller's list is shared, and it is null until setItems
	 * is called.
	 */
	private List<LabeledCount> items;

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(final String value) {
		this.value = value;
	}

	public final void setExtra(final String extra) {
		this.extra = extra;
	}

	public final List<LabeledCount> getItems() {
		return items;
	}

	public final void setItems(final List<LabeledCount> items) {
		this.items = items;
	}

}
