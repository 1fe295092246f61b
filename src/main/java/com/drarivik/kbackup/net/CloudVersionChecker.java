/*
 * Asks the server which data categories changed since the revisions the device holds, and parses
 * the answer into BackupCategory entries. checkVersions turns each KeyValue into a {type, rv} JSON
 * item. getDatasRevisions posts that list with account fields and a checksum. On status 200,
 * parseResponse streams the body through readResponseBody and readKeys, which append categories to
 * the caller's list. Every call with a non-empty list reports its resulting integer to
 * CheckupKeysStat before returning it.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.request.BackupCategory;
import com.drarivik.kbackup.net.request.KeyValue;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudVersionChecker {

	////////////////////////////////////////////////////////////////////////
	// -------constant--------//

	//checkup step dest 
	private static final String checkupKeysUrl = HttpClient2.BASE_URL
			+ "/checkup_keys";

	////////////////////////////////////////////////////////////////////////
	// -------data--------

	private Context context = null;
	private HttpClient2 httpClient = null;
	private UserInfo account = null;

	////////////////////////////////////////////////////////////////////////
	// -------public methods--------

	public CloudVersionChecker(Context context) {
		this.context = context;

		this.httpClient = new HttpClient2();
		this.account = UserInfo.getInstance(this.context);
	}

	/**
	 * Returns one of four things: 0 for a null or empty list, with no request and no stat report;
	 * -1 when no HTTP client exists; the post result when it is not 200; otherwise the response's
	 * error value, which is -10 when the body has none or cannot be read. categoryCounters must be
	 * non-null when the post returns 200, since parsed categories are appended to it.
	 */
	public int checkVersions(List<KeyValue> revs,
			List<BackupCategory> categoryCounters) {
		if (revs == null || revs.isEmpty())
			return 0;

		JSONArray ds = new JSONArray();
		try {
			for (KeyValue rev : revs) {
				JSONObject d = new JSONObject();
				d.put("type", rev.value);
				// A null key is replaced inside the caller's KeyValue itself, so this call changes
				// that object and rv is sent as an empty string.
				if (rev.key == null)
					rev.key = "";
				d.put("rv", rev.key);
				ds.put(d);
			}
		} catch (JSONException e) {
		}

		HttpResponse2 response = new HttpResponse2(1);
		String url = checkupKeysUrl;
		int result = this.httpClient == null ? -1 : getDatasRevisions(url,
				ds, response);
		// Only a 200 reply is parsed; any other code is reported and returned unchanged.
		if (result == 200)
			result = parseResponse(response, categoryCounters);

		CheckupKeysStat.getInstance().setCheckupResult(result);
		CheckupKeysStat.getInstance().report();

		return result;
	}

	////////////////////////////////////////////////////////////////////////
	// ------private methods-------

	// [error][body]
	private int getDatasRevisions(String url, JSONArray ary,
			HttpResponse2 response) {
		String token = account.getToken();
		String deviceName = account.getAccountName();
		String timestamp = Long.toString(System.currentTimeMillis());

		// An empty array posts nothing and returns 0, and checkVersions then skips parsing because
		// 0 is not 200.
		if (ary.length() == 0)
			return 0;

		String list = ary.toString();
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("list", list));
		values.add(new BasicNameValuePair("user", deviceName));
		values.add(new BasicNameValuePair("token", token));
		values.add(new BasicNameValuePair("cnl", "1"));
		values.add(new BasicNameValuePair("tstamp", timestamp));
		// vc is DeviceUtils.checksum over the list, user, token and tstamp values posted above
		// plus a constant string, concatenated in that order; changing a posted value without
		// changing this concatenation makes vc disagree with the form.
		String key = list + deviceName + token + "<APP_SECRET>"
				+ timestamp;
		long verCheck = DeviceUtils.checksum(key.getBytes());
		values.add(new BasicNameValuePair("vc", Long.toString(verCheck)));
		int result = this.httpClient.postForm(url, values, response);
		return result;
	}

	////////////////////////////////////////////////////////////////////////
	// -------read json--------

	// [error,stream]
	private int parseResponse(HttpResponse2 response,
			List<BackupCategory> categoryCounters) {
		// Stays -10 if the stream cannot be wrapped as UTF-8; other parse problems are handled
		// inside readResponseBody.
		int result = -10;
		try {
			Reader reader = new InputStreamReader(response.getStream(), "UTF-8");
			JsonReader jsonReader = new JsonReader(reader);
			result = readResponseBody(jsonReader, categoryCounters);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Expects a body like
	 * {"error":0,"data":[{"type":"t1","new_rv":"5","old_rv":"3","keys":[{"key":"a","deleted":1}]}]}.
	 * That input returns 0 and appends one category with name t1, value 5, extra 3 and a single
	 * LabeledCount (a, 1). Fields may come in any order, unknown names are skipped, and error
	 * stays -10 when absent.
	 */
	private int readResponseBody(JsonReader jsonReader,
			List<BackupCategory> categoryCounters) {
		int error = -10;

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				try {
					String name = jsonReader.nextName();
					// A null value is consumed so the next nextName call lines up; the field is
					// then left unset.
					if (jsonReader.peek() == JsonToken.NULL) {
						jsonReader.skipValue();
						continue;
					}
					if (name.equals("error")) {
						error = jsonReader.nextInt();
					} else if (name.equals("data")) {
						try {
							jsonReader.beginArray();
							while (jsonReader.hasNext()) {
								try {
									BackupCategory categoryCounter = new BackupCategory();
									jsonReader.beginObject();
									while (jsonReader.hasNext()) {
										try {
											String name2 = jsonReader.nextName();
											if (jsonReader.peek() == JsonToken.NULL) {
												jsonReader.skipValue();
												continue;
											}
											if (name2.equals("type")) {
												categoryCounter.setName(jsonReader
														.nextString());
											} else if (name2.equals("new_rv")) {
												categoryCounter.setValue(jsonReader.nextString());
											} else if (name2.equals("old_rv")) {
												categoryCounter.setExtra(jsonReader.nextString());
											} else if (name2.equals("keys")) {
												ArrayList<LabeledCount> counters = new ArrayList<LabeledCount>();
												readKeys(jsonReader, counters);
												categoryCounter.setItems(counters);
											} else {
												jsonReader.skipValue();
											}
										} catch (Exception e2) {
											jsonReader.skipValue();
										}
									}
									// A category is appended even when some of its fields failed
									// to read, since per-field exceptions are caught and skipped
									// above.
									categoryCounters.add(categoryCounter);
								} catch (Exception e2) {
								} finally {
									try {
										jsonReader.endObject();
									} catch (IOException e) {
									}
								}
							}
						} catch (Exception e) {
						} finally {
							try {
								jsonReader.endArray();
							} catch (IOException e) {
								KLog.error(KLogFeature.alone,
										"exception in CloudVersionTransfer readDatasInfo");
							}
						}
					} else {
						jsonReader.skipValue();
					}
				} catch (Exception e) {
					jsonReader.skipValue();
				}
			}
		} catch (Exception e) {
			KLog.error(KLogFeature.alone,
					"exception in CloudVersionTransfer readHead begin object");
		} finally {
			try {
				jsonReader.endObject();
			} catch (Exception e) {
				KLog.error(KLogFeature.alone,
						"exception in CloudVersionTransfer readHead end object");
			}
		}

		// An error value read before a later failure is kept; a failure before the error field
		// leaves -10.
		return error;
	}

	/**
	 * Fills counters from a keys array of {key, deleted} objects. label and count keep their
	 * defaults when a field is null or missing, and each object is added once its fields are read.
	 */
	private static void readKeys(JsonReader jsonReader,
			List<LabeledCount> counters) {
		try {
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				try {
					LabeledCount counter = new LabeledCount();
					jsonReader.beginObject();
					while (jsonReader.hasNext()) {
						String name = jsonReader.nextName();
						if (jsonReader.peek() == JsonToken.NULL) {
							jsonReader.skipValue();
							continue;
						}
						if (name.equals("key")) {
							counter.label = jsonReader.nextString();
						} else if (name.equals("deleted")) {
							counter.count = jsonReader.nextInt();
						} else {
							jsonReader.skipValue();
						}
					}
					counters.add(counter);
				} catch (Exception e2) {
					jsonReader.skipValue();
				} finally {
					jsonReader.endObject();
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				jsonReader.endArray();
			} catch (IOException e) {
				KLog.error(KLogFeature.alone,
						"exception in CloudVersionTransfer readKeys");
			}
		}
	}
}
