/*
 * Parses a whole response object. The "error" code becomes the return value, and "time" and
 * "secure_key" are stored on the PropertyBag. Each element of the "data" array is turned into a
 * Property by the given ItemParser and passed to the callback while the stream is being read.
 * Because of this, fields that come after "data" are not yet on the bag when onData and onEnd run.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.net.request.ResponseCallback;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 响应服务器解析
 */
public final class ResponseParser<T> {
	public final int parseStream(InputStream inputStream, PropertyBag<T> propertyBag,
			ItemParser<T> itemParser, ResponseCallback<Property<T>> responseCallback) throws IOException {
		// Decodes the stream as UTF-8, and the finally block closes the reader even if parsing
		// throws.
		JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			return readResponse(jsonReader, propertyBag, itemParser, responseCallback);
		} finally {
			jsonReader.close();
		}
	}

	private static int readResponse(JsonReader jsonReader, PropertyBag propertyBag, 
			ItemParser itemParser, ResponseCallback responseCallback) {
		// returned when the response carries no "error" field
		int readHead = -10;
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				try {
					String name = jsonReader.nextName();
					boolean isNull = jsonReader.peek() == JsonToken.NULL;
					if (isNull) {
						jsonReader.skipValue();
					} else if (name.equals("error")) {
						// An explicit null "error" is skipped above, so -10 is returned just as
						// when the field is absent; {"error":0,"data":[]} returns 0.
						readHead = jsonReader.nextInt();
					} else if (name.equals("data")) {
						try {
							jsonReader.beginArray();
							// onStart fires only after the array has opened, so a "data" value
							// that is not an array never reaches the callback.
							responseCallback.onStart();
							while (jsonReader.hasNext()) {
								try {
									responseCallback.onData(itemParser.parse(jsonReader));
								} catch (Exception e) {
									// Skips the element whose parse threw so the next hasNext sees
									// the following element; onData is not called for it.
									jsonReader.skipValue();
									KLog.error(KLog.KLogFeature.scan, "readDatasInfo internal: " + e);
								}
							}
							// Not reached if the array read fails, so onStart can run without a
							// matching onEnd.
							responseCallback.onEnd();
						} catch (Exception e4) {
							KLog.error(KLog.KLogFeature.scan, "readDatasInfo external: " + e4);
						} finally {
							try {
								jsonReader.endArray();
							} catch (IOException e5) {
							}
						}
					} else if (name.equals("time")) {
						propertyBag.setMarker(jsonReader.nextString());
					} else if (name.equals("secure_key")) {
						propertyBag.setSecureKey(jsonReader.nextString());
					} else {
						jsonReader.skipValue();
					}
				} catch (Exception e6) {
					jsonReader.skipValue();
					KLog.error(KLog.KLogFeature.scan, "readHead internal: " + e6);
				}
			}
		} catch (Exception e7) {
			KLog.error(KLog.KLogFeature.scan, "readHead external: " + e7);
		} finally {
			try {
				jsonReader.endObject();
			} catch (IOException e8) {
			}
		}
		return readHead;
	}
}
