/*
 * Reads one bookmark object from a JSON backup stream into a Property holding a BackupItem. parse
 * delegates to readBookmarkItem, which sends each known field to a BackupItem setter until the
 * object closes, so the reader is left at the next item. A visits count of 12 is stored as "12" in
 * the hash slot.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.BackupItem;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class BookmarkItemParser implements ItemParser<BackupItem> {

	@Override
	public Property<BackupItem> parse(JsonReader reader) {
		return readBookmarkItem(reader);
	}
	
	/**
	 * Reads one bookmark object and always leaves the object. "favicon_url" and "deleted" go on
	 * the Property. visits, date, bookmark and created are stored as decimal strings. favicon and
	 * favicon_size keep their numeric types.
	 */
	private static Property<BackupItem> readBookmarkItem(JsonReader reader) {
		Property<BackupItem> prop = new Property<BackupItem>();
		BackupItem bookmark = new BackupItem();
		try { 
			reader.beginObject();
			while (reader.hasNext()) {
				try{
					String name = reader.nextName();
					// Null values are skipped, leaving that BackupItem slot at its initial state.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (name.equals("key")) {
						bookmark.setKey(reader.nextString());
					} else if (name.equals("title")) {
						bookmark.setTitle(reader.nextString());
					} else if (name.equals("url")) {
						bookmark.setPath(reader.nextString());
					} else if (name.equals("visits")) {
						bookmark.setHash(String.valueOf(reader.nextInt()));
					} else if (name.equals("date")) {
						bookmark.setMimeType(String.valueOf(reader.nextLong()));
					} else if (name.equals("bookmark")) {
						bookmark.setOwner(String.valueOf(reader.nextInt()));
					} else if (name.equals("created")) {
						bookmark.setLabel(String.valueOf(reader.nextLong()));
					} else if (name.equals("favicon")) {
						bookmark.setKind(reader.nextInt());
					} else if (name.equals("favicon_size")) {
						bookmark.setSize(reader.nextLong());
					} else if (name.equals("favicon_md5")) {
						bookmark.setExtra(reader.nextString());
					} else if (name.equals("favicon_url")) {
						prop.setName(reader.nextString());
					} else if (name.equals("deleted")) {
						prop.setPriority(reader.nextInt());
					} else {
						reader.skipValue();
					}
				}catch(Exception e){
					reader.skipValue();
					KLog.error(KLogFeature.scan, "readBookmarkItemInfo internal: " + e);
				}
			}
			// Reached only when the loop finishes; an exception that escapes it leaves the
			// Property without a value.
			prop.setValue(bookmark);
		} catch (Exception e) {
			KLog.error(KLogFeature.scan, "readBookmarkItemInfo external: " + e);
		} finally {
			// An IOException from endObject is ignored so the Property is still returned.
			try {
				reader.endObject();
			} catch (IOException e) {
			}
		}
		return prop;
	}

}
