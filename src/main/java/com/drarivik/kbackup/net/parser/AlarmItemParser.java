/*
 * Turns one alarm object from a JSON backup stream into a Property that wraps a BackupFileInfo.
 * parse hands the reader to readAlarmItem, which stores each known field in a BackupFileInfo slot
 * until the object closes. Integer fields are kept as decimal strings, so an hour of 7 becomes "7"
 * in the name2 slot.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.BackupFileInfo;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class AlarmItemParser implements ItemParser<BackupFileInfo> {
	

	@Override
	public Property<BackupFileInfo> parse(JsonReader reader) {
		return readAlarmItem(reader);
	}
	
	/**
	 * The reader always leaves the object before returning, so the caller reads on at the next
	 * item. "url" and "deleted" are stored on the Property itself, not on the item.
	 */
	private static Property<BackupFileInfo> readAlarmItem(JsonReader reader) {
		Property<BackupFileInfo> prop = new Property<BackupFileInfo>();
		BackupFileInfo alarminfo = new BackupFileInfo();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				try{
					String name = reader.nextName();
					// A JSON null is consumed and the slot keeps whatever the new BackupFileInfo
					// holds, so null and absent fields end up alike.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (name.equals("key")) {
						alarminfo.setKey(reader.nextString());
					} else if (name.equals("hour")) {
						alarminfo.setName2(String.valueOf(reader.nextInt()));
					} else if (name.equals("minutes")) {
						alarminfo.setPath(String.valueOf(reader.nextInt()));
					} else if (name.equals("daysofweek")) {
						alarminfo.setThumbnail(String.valueOf(reader.nextInt()));
					} else if (name.equals("alarmtime")) {
						// A value nextLong can't read sets the hash to an empty string here,
						// instead of going to the outer catch and its log line.
						try{
							alarminfo.setHash(String.valueOf(reader.nextLong()));
						}catch(Exception e){
							alarminfo.setHash("");
						}
					} else if (name.equals("enabled")) {
						alarminfo.setOwner(String.valueOf(reader.nextInt()));
					} else if (name.equals("vibrate")) {
						alarminfo.setAlbum(String.valueOf(reader.nextInt()));
					} else if (name.equals("message")) {
						alarminfo.setNote(reader.nextString());
					} else if (name.equals("alert")) {
						alarminfo.setArtist(reader.nextString());
					} else if (name.equals("type")) {
						alarminfo.setTag(String.valueOf(reader.nextInt()));
					} else if (name.equals("alert_md5")) {
						alarminfo.setRemark(reader.nextString());
					} else if (name.equals("alert_size")) {
						alarminfo.setSize(reader.nextLong());
					} else if (name.equals("url")) {
						prop.setName(reader.nextString());
					} else if (name.equals("deleted")) {
						prop.setPriority(reader.nextInt());
					} else {
                        reader.skipValue();
					}
				}catch(Exception e){
					reader.skipValue();
					KLog.error(KLogFeature.scan, "readAlarmItemInfo internal: " + e);
				}
			}
			// Skipped if an exception escapes the loop, in which case the Property comes back
			// without a value.
			prop.setValue(alarminfo);
		} catch (Exception e) {
			KLog.error(KLogFeature.scan, "readAlarmItemInfo external: " + e);
		} finally{
			try {
				reader.endObject();
			} catch (IOException e) {
			}
		}
		return prop;
	}

}
