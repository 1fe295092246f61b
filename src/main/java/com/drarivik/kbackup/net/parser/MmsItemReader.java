/*
 * Reads one item object from the JSON stream into a MediaRecord wrapped in a Property. Each known
 * name is sent to one record setter, and numbers are read as int or long and stored as decimal
 * text, except "attachsize" and "stype", which keep their numeric types. "deleted" and "url" go to
 * the Property's priority and name instead of the record. The "attachmeta" string is parsed
 * separately with org.json into MediaEntry objects added to the record. Nulls and unknown names
 * are skipped, and a field that fails to read is logged and skipped while the rest of the object
 * still loads.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.backup.MediaEntry;
import com.drarivik.kbackup.backup.MediaRecord;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MmsItemReader implements ItemParser<MediaRecord> {
    public MmsItemReader() {
    }

    @Override
    public final Property<MediaRecord> parse(JsonReader jsonReader) {
        return readMmsItem(jsonReader);
    }

    /**
     * A new record and Property are built on each call and the class holds no fields, so one
     * instance can parse every element of an array.
     */
    private static Property<MediaRecord> readMmsItem(JsonReader jsonReader) {
        MediaRecord mmsItemInfo = new MediaRecord();
        Property<MediaRecord> property = new Property<>();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                try {
                    String name = jsonReader.nextName();
                    // A null value is consumed here and leaves its setter uncalled, so the next
                    // nextName lines up.
                    boolean isNull = jsonReader.peek() == JsonToken.NULL;
                    if (isNull) {
                        jsonReader.skipValue();
                    } else if (name.equals("key")) {
                        mmsItemInfo.setKey(jsonReader.nextString());
                    } else if (name.equals("msg_box")) {
                        // "msg_box" arrives as a number and is stored as its decimal text, so 1
                        // becomes "1"; every nextInt branch wrapped in String.valueOf converts the
                        // same way.
                        mmsItemInfo.setName6(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("read")) {
                        mmsItemInfo.setPath(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("sub")) {
                        mmsItemInfo.setOwner(jsonReader.nextString());
                    } else if (name.equals("ct_l")) {
                        mmsItemInfo.setMode(jsonReader.nextString());
                    } else if (name.equals("ct_t")) {
                        mmsItemInfo.setTime(jsonReader.nextString());
                    } else if (name.equals("m_cls")) {
                        mmsItemInfo.setNote(jsonReader.nextString());
                    } else if (name.equals("m_id")) {
                        mmsItemInfo.setMime(jsonReader.nextString());
                    } else if (name.equals("retr_txt")) {
                        mmsItemInfo.setHash(jsonReader.nextString());
                    } else if (name.equals("tr_id")) {
                        mmsItemInfo.setTag(jsonReader.nextString());
                    } else if (name.equals("ct_cls")) {
                        mmsItemInfo.setNote(jsonReader.nextString());
                    } else if (name.equals("d_rpt")) {
                        mmsItemInfo.setLabel(jsonReader.nextString());
                    } else if (name.equals("m_type")) {
                        mmsItemInfo.setAuthor(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("v")) {
                        mmsItemInfo.setSource(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("pri")) {
                        mmsItemInfo.setTarget(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("rr")) {
                        mmsItemInfo.setFormat(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("read_status")) {
                        mmsItemInfo.setEncoding(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("rpt_a")) {
                        mmsItemInfo.setChecksum(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("retr_st")) {
                        mmsItemInfo.setRegion(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("st")) {
                        mmsItemInfo.setLocale(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("date")) {
                        // "date" is read with nextLong rather than nextInt and stored as text, so
                        // 123456789012 becomes "123456789012".
                        mmsItemInfo.setDevice(String.valueOf(jsonReader.nextLong()));
                    } else if (name.equals("d_tm")) {
                        mmsItemInfo.setModel(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("exp")) {
                        mmsItemInfo.setOs(String.valueOf(jsonReader.nextLong()));
                    } else if (name.equals("m_size")) {
                        mmsItemInfo.setCarrier(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("sub_cs")) {
                        mmsItemInfo.setLanguage(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("retr_txt_cs")) {
                        mmsItemInfo.setCodec(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("f_name")) {
                        mmsItemInfo.setAlias(jsonReader.nextString());
                    } else if (name.equals("f_address")) {
                        mmsItemInfo.setTitle(jsonReader.nextString());
                    } else if (name.equals("f_type")) {
                        mmsItemInfo.setCategory(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("f_charset")) {
                        mmsItemInfo.setComment(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("t_name")) {
                        mmsItemInfo.setRating(jsonReader.nextString());
                    } else if (name.equals("t_address")) {
                        mmsItemInfo.setKeywords(jsonReader.nextString());
                    } else if (name.equals("t_type")) {
                        mmsItemInfo.setRevision(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("t_charset")) {
                        mmsItemInfo.setUuid(String.valueOf(jsonReader.nextInt()));
                    } else if (name.equals("attachsize")) {
                        // "attachsize" is stored as a raw long through setTimestamp rather than as
                        // text.
                        mmsItemInfo.setTimestamp(jsonReader.nextLong());
                    } else if (name.equals("stype")) {
                        // "stype" likewise keeps its int value.
                        mmsItemInfo.setVersion(jsonReader.nextInt());
                    } else if (name.equals("deleted")) {
                        // "deleted" is kept on the Property, not the record, so callers read it
                        // from the wrapper.
                        property.setPriority(jsonReader.nextInt());
                    } else if (name.equals("attachmeta")) {
                        // attachment metadata arrives as a JSON array encoded in a string
                        String attachMeta = jsonReader.nextString();
                        // A null or empty string means there are no attachments, and nothing is
                        // added to the record.
                        if (attachMeta != null && !attachMeta.isEmpty()) {
                            try {
                                // A string that is not a valid JSON array throws here and is
                                // dropped by the empty outer catch, so the record gets no
                                // attachments and nothing is logged.
                                JSONArray jSONArray = new JSONArray(attachMeta);
                                if (jSONArray.length() > 0) {
                                    for (int i = 0; i < jSONArray.length(); i++) {
                                        try {
                                            // Each element gets its own MediaEntry; a failure on
                                            // one element, such as a non-object entry or a
                                            // non-numeric "chset", drops only that element and the
                                            // loop moves on to the next.
                                            MediaEntry mediaEntry = new MediaEntry();
                                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                                            // isNull is true both for a missing key and for an
                                            // explicit JSON null, so either case leaves that
                                            // MediaEntry field unset.
                                            if (!jSONObject.isNull("chset")) {
                                                // "chset" must be numeric and is stored as its
                                                // decimal text, so 7 becomes "7".
                                                mediaEntry.setPath(String.valueOf(jSONObject.getInt("chset")));
                                            }
                                            if (!jSONObject.isNull("cd")) {
                                                mediaEntry.setOwner(jSONObject.getString("cd"));
                                            }
                                            if (!jSONObject.isNull("cid")) {
                                                mediaEntry.setMode(jSONObject.getString("cid"));
                                            }
                                            if (!jSONObject.isNull("cl")) {
                                                mediaEntry.setTime(jSONObject.getString("cl"));
                                            }
                                            if (!jSONObject.isNull("ct")) {
                                                mediaEntry.setSize(jSONObject.getString("ct"));
                                            }
                                            if (!jSONObject.isNull("fn")) {
                                                mediaEntry.setMime(jSONObject.getString("fn"));
                                            }
                                            if (!jSONObject.isNull("name")) {
                                                mediaEntry.setHash(jSONObject.getString("name"));
                                            }
                                            if (!jSONObject.isNull("text")) {
                                                mediaEntry.setThumb(jSONObject.getString("text"));
                                            }
                                            // Each entry that was built without error is passed to
                                            // addItem in array order.
                                            mmsItemInfo.addItem(mediaEntry);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                            }
                        }
                    } else if (name.equals("url")) {
                        // "url" sets the Property's name, not a record field.
                        property.setName(jsonReader.nextString());
                    } else {
                        // Unknown names are skipped whole, including any nested object or array,
                        // so the loop stays on the next name.
                        jsonReader.skipValue();
                    }
                } catch (Exception e3) {
                    // Consumes the value whose read threw, then logs it; the loop goes on, so one
                    // bad field costs only that field.
                    jsonReader.skipValue();
                    KLog.error(KLog.KLogFeature.scan, "readMMSItemInfo internal: " + e3);
                }
            }
            // Set only when every name was walked; if beginObject or the loop itself throws, the
            // Property comes back without the record.
            property.setValue(mmsItemInfo);
        } catch (Exception e5) {
            KLog.error(KLog.KLogFeature.scan, "readMMSItemInfo external: " + e5);
        } finally {
            try {
                // Attempted even after a failure so the reader leaves this object before the
                // caller's array loop asks for the next element.
                jsonReader.endObject();
            } catch (IOException e6) {
            }
        }
        return property;
    }
}
