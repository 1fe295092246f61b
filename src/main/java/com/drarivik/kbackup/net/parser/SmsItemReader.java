/*
 * Reads one item object from the JSON stream into a FileEntry wrapped in a Property. Each known
 * name is mapped to one FileEntry setter, and "deleted" goes to the Property's priority. Null
 * values and unknown names are skipped, and a field that fails to read is logged and skipped so
 * the rest of the object still loads.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.backup.FileEntry;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

public final class SmsItemReader implements ItemParser<FileEntry> {
    public SmsItemReader() {
    }

    @Override
    public final Property<FileEntry> parse(JsonReader jsonReader) {
        return readSmsItem(jsonReader);
    }

    private static Property<FileEntry> readSmsItem(JsonReader jsonReader) {
        FileEntry smsItemInfo = new FileEntry();
        Property<FileEntry> property = new Property<>();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                try {
                    String name = jsonReader.nextName();
                    // A null value is consumed here and leaves its field unset.
                    boolean isNull = jsonReader.peek() == JsonToken.NULL;
                    if (isNull) {
                        jsonReader.skipValue();
                    } else if (name.equals("key")) {
                        smsItemInfo.setKey(jsonReader.nextString());
                    } else if (name.equals("name")) {
                        smsItemInfo.setFirst(jsonReader.nextString());
                    } else if (name.equals("address")) {
                        smsItemInfo.setSecond(jsonReader.nextString());
                    } else if (name.equals("type")) {
                        // "type" and "read" are read as ints and stored as text, so 2 becomes "2".
                        smsItemInfo.setFourth(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("body")) {
                        smsItemInfo.setFifth(jsonReader.nextString());
                    } else if (name.equals("read")) {
                        smsItemInfo.setLocation(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("date")) {
                        // "date" uses nextLong and is stored as decimal text, so 123456789012
                        // becomes "123456789012".
                        smsItemInfo.setThird(String.valueOf(jsonReader.nextLong()));
                    } else if (name.equals("deleted")) {
                        property.setPriority(jsonReader.nextInt());
                    } else {
                        jsonReader.skipValue();
                    }
                } catch (Exception e) {
                    // Consumes the value that failed to read so the loop resumes at the next name.
                    jsonReader.skipValue();
                    KLog.error(KLog.KLogFeature.scan, "readSMSItemInfo internal: " + e);
                }
            }
            // Skipped when the object cannot be walked, which leaves the Property without the
            // record.
            property.setValue(smsItemInfo);
        } catch (Exception e3) {
            KLog.error(KLog.KLogFeature.scan, "readSMSItemInfo internal: " + e3);
        } finally {
            try {
                // Attempted even after a failure so the caller's array loop can move on to the
                // next element.
                jsonReader.endObject();
            } catch (IOException e4) {
            }
        }
        return property;
    }
}
