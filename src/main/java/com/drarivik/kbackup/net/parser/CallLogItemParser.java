/*
 * Parses one call-log object from a JSON backup stream into a Property that holds a MessageItem.
 * parse delegates to readCallLogItem, which fills the item field by field until the object closes.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.MessageItem;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class CallLogItemParser implements ItemParser<MessageItem> {
	

	@Override
	public Property<MessageItem> parse(JsonReader reader) {
		return readCallLogItem(reader);
	}
	
	/**
	 * Reads one call-log object into MessageItem slots and always leaves the object. type and
	 * duration are kept as int strings and date as a long string, for example 1 becomes "1". Only
	 * "deleted" goes on the Property.
	 */
	private static Property<MessageItem> readCallLogItem(JsonReader reader) {
		Property<MessageItem> prop = new Property<MessageItem>();
		MessageItem calllog = new MessageItem();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				try{
					String name = reader.nextName();
					// A null value is consumed and its MessageItem slot is left as constructed.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (name.equals("key")) {
						calllog.setKey(reader.nextString());
					} else if (name.equals("name")) {
						calllog.setTitle(reader.nextString());
					} else if (name.equals("number")) {
						calllog.setReceiver(reader.nextString());
					} else if (name.equals("type")) {
						calllog.setSender(String.valueOf(reader.nextInt()));
					} else if (name.equals("duration")) {
						calllog.setTime(String.valueOf(reader.nextInt()));
					} else if (name.equals("date")) {
						calllog.setBody(String.valueOf(reader.nextLong()));
					} else if (name.equals("deleted")) {
						prop.setPriority(reader.nextInt());
					} else {
                        reader.skipValue();
					}
				}catch(Exception e){
					reader.skipValue();
					KLog.error(KLogFeature.scan, "readCallogItemInfo internal: " + e);
				}
			}
			// Not reached when an exception escapes the loop; the Property then comes back with no
			// value.
			prop.setValue(calllog);
		} catch (Exception e) {
			KLog.error(KLogFeature.scan, "readCallogItemInfo external: " + e);
		} finally {
			// endObject runs even after a failure so the reader moves past this object; its
			// IOException is swallowed.
			try {
				reader.endObject();
			} catch (IOException e) {
			}
		}
		return prop;
	}
	
}
