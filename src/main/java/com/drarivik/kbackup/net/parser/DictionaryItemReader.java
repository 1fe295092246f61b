/*
 * Reads one item object from the JSON stream into a FiveFieldRecord wrapped in a Property. Each
 * field name is passed to a record setter, except "deleted", which goes to the Property's
 * priority. A field that fails to read is logged and skipped, so the rest of the object still
 * loads.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.backup.FiveFieldRecord;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class DictionaryItemReader implements ItemParser<FiveFieldRecord> {
	public DictionaryItemReader() {
	}

	@Override
	public final Property<FiveFieldRecord> parse(JsonReader jsonReader) {
		return readDictionaryItem(jsonReader);
	}

	private static Property<FiveFieldRecord> readDictionaryItem(
			JsonReader jsonReader) {
		FiveFieldRecord dictionaryItemInfo = new FiveFieldRecord();
		Property<FiveFieldRecord> property = new Property<FiveFieldRecord>();
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				try {
					String name = jsonReader.nextName();
					// A null value is consumed here without calling any setter, so that field
					// keeps its default.
					boolean isNull = jsonReader.peek() == JsonToken.NULL;
					if (isNull) {
						jsonReader.skipValue();
						continue;
					}
					if (name.equals("key")) {
						dictionaryItemInfo.setKey(jsonReader.nextString());
					} else if (name.equals("word")) {
						dictionaryItemInfo.setName5(jsonReader.nextString());
					} else if (name.equals("locale")) {
						dictionaryItemInfo.setOwner(jsonReader.nextString());
					} else if (name.equals("appid")) {
						// Numeric fields are read as ints and stored as text, so an "appid" of 42
						// becomes "42".
						dictionaryItemInfo.setPath(String
								.valueOf(jsonReader.nextInt()));
					} else if (name.equals("frequency")) {
						dictionaryItemInfo.setHash(String.valueOf(jsonReader
								.nextInt()));
					} else if (name.equals("shortcut")) {
						dictionaryItemInfo.setExtra(jsonReader.nextString());
					} else if (name.equals("deleted")) {
						property.setPriority(jsonReader.nextInt());
					} else {
						jsonReader.skipValue();
					}
				} catch (Exception e) {
					// Consumes the value that failed to read so the loop resumes at the next name.
					jsonReader.skipValue();
					KLog.error(KLog.KLogFeature.scan,
							"readDictionaryItemInfo internal: " + e);
				}
			}
			// Reached only when the whole object was walked; if beginObject or the loop throws,
			// the Property is returned without this record.
			property.setValue(dictionaryItemInfo);
		} catch (Exception e3) {
			KLog.error(KLog.KLogFeature.scan, "readDictionaryItemInfo external: "
					+ e3);
		} finally {
			try {
				// Runs even after a failure so the caller's array read can proceed past this
				// element.
				jsonReader.endObject();
			} catch (IOException e4) {
			}
		}
		return property;
	}
}
