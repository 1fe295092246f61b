/*
 * Sends a device's backed-up records to a backup server as HTTP form posts, and fetches
 * server-side backup settings. Each record upload turns a map of records into a JSON array with a
 * private static builder. It then adds the account's user name and token, the device uuid, channel
 * "1", a millisecond timestamp and a "vc" checksum over those strings, posts through the shared
 * HttpClient2, and parses the reply into a code plus result data for the caller's holder object.
 * Results are int codes: 0 for success, fixed negative codes for local checks, and positive HTTP
 * or server codes folded into -(code + 16000). The pack upload reuses the same builders to bundle
 * several record types into one compressed, Base64-encoded JSON object. For error -4, several
 * requests retry against an IP address for the host, taken from a saved mapping or resolved
 * through BackupSession.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BackupIpReport;
import com.drarivik.kbackup.backup.ArchiveHeader;
import com.drarivik.kbackup.backup.BackupFileInfo;
import com.drarivik.kbackup.backup.BackupItem;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.FileDescriptor;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.FileEntry;
import com.drarivik.kbackup.backup.FiveFieldRecord;
import com.drarivik.kbackup.backup.MediaEntry;
import com.drarivik.kbackup.backup.MediaRecord;
import com.drarivik.kbackup.backup.MessageItem;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.net.http.EtagUtils;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.parser.SyncStatusParser;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.net.request.RequestInfo;
import com.drarivik.kbackup.net.request.ResultStatus;
import com.drarivik.user.core.net.utils.Base64;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.DomainIpHelper;
import com.drarivik.kbackup.utils.FileIoUtil;
import com.drarivik.kbackup.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the three fields set in the constructor, every call builds its own pair list and
 * HttpResponse2, so requests share no data with each other through this object.
 */
public final class BackupClient {
	/**
	 * Every endpoint is a path appended to HttpClient2.BASE_URL, so changing that base moves all
	 * of them together.
	 */
	private static final String contactBackupUrl = HttpClient2.BASE_URL
			+ "/contact/backup";
	private static final String contactHeadUploadUrl = HttpClient2.BASE_URL
			+ "/contact/head/upload";
	/**
	 * Used by uploadFileMd5s, which posts checksum and size entries rather than record data.
	 */
	private static final String uploadUrl = HttpClient2.BASE_URL + "/upload";
	private static final String contactGroupBackupUrl = HttpClient2.BASE_URL
			+ "/contact/group/backup";
	private static final String mmsBackupUrl = HttpClient2.BASE_URL
			+ "/mms/backup";
	/**
	 * Used by uploadMmsIds, which is a separate request from the record upload that goes to
	 * mmsBackupUrl.
	 */
	private static final String mmsUploadUrl = HttpClient2.BASE_URL
			+ "/mms/upload";
	private static final String callLogBackupUrl = HttpClient2.BASE_URL
			+ "/calllog/backup";
	private static final String smsBackupUrl = HttpClient2.BASE_URL
			+ "/sms/backup";
	private static final String dictionaryBackupUrl = HttpClient2.BASE_URL
			+ "/dictionary/backup";
	private static final String bookmarkBackupUrl = HttpClient2.BASE_URL
			+ "/bookmark/backup";
	private static final String clockBackupUrl = HttpClient2.BASE_URL
			+ "/clock/backup";
	private static final String packBackupUrl = HttpClient2.BASE_URL
			+ "/pack/backup";
	/**
	 * Used by uploadPreferences, the only method here that repeats a failed post in a loop.
	 */
	private static final String preferenceBackupUrl = HttpClient2.BASE_URL
			+ "/preference/backup";
	/**
	 * Used by fetchBackupSettings, which sends no user name or token, only device and version
	 * data.
	 */
	private static final String settingUrl = HttpClient2.BASE_URL + "/setting";

	/**
	 * Passed to DeviceUtils, DomainIpHelper, BackupSession and ChannelUtils, and to
	 * UserInfo.getInstance in the constructor.
	 */
	private Context context = null;
	/**
	 * Assigned once in the constructor; every post and the S3 put in this class go through this
	 * instance.
	 */
	private HttpClient2 httpClient = null;
	/**
	 * The token and account name are read from this object at the start of each request, not
	 * copied into fields here.
	 */
	private UserInfo account = null;

	public BackupClient(Context context) {
		this.context = context;
		this.httpClient = new HttpClient2();
		this.account = UserInfo.getInstance(this.context);
	}

	/**
	 * Fills successList with the request id and accepted items only when both the HTTP status is
	 * 200 and the parsed reply code is 0; otherwise the list is left as it was.
	 */
	public final int uploadContacts(Map<String, ContactRecord> contacts,
			ItemList successList) {
		// -14 covers a missing client, a null successList, and a null or empty contact map alike,
		// so the caller cannot tell these cases apart from the code.
		int retCode = -14;
		if (httpClient == null || successList == null || contacts == null
				|| contacts.size() == 0) {
			return retCode;
		}

		JSONArray list = buildContactArray(contacts);
		// -10 means every contact was dropped by the builder, which happens only when each record
		// hit a JSONException.
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		// The same timestamp string goes both into the pairs and into the checksum input, so it
		// must be read once and reused, not read again.
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		// request checksum over the payload, credentials, salt and timestamp
		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		// vc is derived from the exact strings placed in the pairs, joined as list, user, token,
		// uuid, salt, timestamp; changing any pair value or this order without the other makes
		// them disagree. getBytes uses the platform default charset.
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		HttpResponse2 res = new HttpResponse2();
		// A positive result is treated as an HTTP status and a negative one as a local error from
		// HttpClient2; unlike the head, md5 and MMS-id uploads, there is no -4 retry by IP here.
		retCode = httpClient.postForm(contactBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				// The parser yields a code, a time value and the list of accepted items from the
				// reply body.
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					if (successList != null) {
						// The request id stored for the caller is the time value from the reply,
						// not the local timestamp that was sent.
						successList.setRequestId(bresp.getTime());
						successList.setItems(bresp.getSuccesses());
					}
				}
			} else {
				// A 200 status with no body is reported as -18 rather than as success.
				retCode = -18;
			}
		}

		// Folds any positive code into a distinct negative range: HTTP 500 becomes -16500 and a
		// server code of 7 becomes -16007, while 0 and the negative local codes pass through
		// unchanged.
		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Returns an empty array for a null or empty map; callers treat an empty result as nothing to
	 * send.
	 */
	private static JSONArray buildContactArray(Map<String, ContactRecord> contacts) {
		JSONArray list = new JSONArray();
		if (contacts == null || (contacts.size() == 0)) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, ContactRecord>> set = contacts.entrySet();
		// Array order follows the map's entry-set order, so for a HashMap it is unspecified and
		// may differ between runs.
		for (Entry<String, ContactRecord> entry : set) {
			String key = entry.getKey();
			ContactRecord cr = entry.getValue();
			jsonObj = new JSONObject();
			try {
				// The map key becomes "key"; the record itself supplies every other field.
				jsonObj.put("key", key);
				jsonObj.put("gkey", cr.getGroupId());
				jsonObj.put("name", cr.getDisplayName());
				jsonObj.put("familyname", cr.getFamilyName());
				jsonObj.put("givenname", cr.getGivenName());
				jsonObj.put("middlename", cr.getPhoneticMiddle());
				jsonObj.put("prefix", cr.getPhoneticGiven());
				jsonObj.put("suffix", cr.getPhoneticFamily());

				// A null phone list is sent as JSON null, while an empty list gives an empty
				// string, so the two cases stay distinguishable.
				if (cr.getPhones() != null) {
					StringBuilder sb = new StringBuilder();
					Iterator<TripleRecord> itr = cr.getPhones().iterator();
					while (itr.hasNext()) {
						TripleRecord r = itr.next();
						// Phones use each TripleRecord's toString and a plain comma between
						// records, unlike the backslash separators used for emails, IMs, addresses
						// and events below.
						sb.append(r.toString());
						if (itr.hasNext()) {
							sb.append(",");
						}
					}
					jsonObj.put("phone", sb.toString());
				} else {
					jsonObj.put("phone", JSONObject.NULL);
				}

				jsonObj.put("groups", cr.getGroups());
				jsonObj.put("web", cr.getWebsite());

				if (cr.getEmails() != null) {
					StringBuilder sb = new StringBuilder();
					Iterator<TenFieldRecord> itr = cr.getEmails().iterator();
					while (itr.hasNext()) {
						// An email travels as its first three fields: address, type and label.
						TenFieldRecord r = itr.next();
						// Fields inside one entry are joined by the two characters backslash and
						// '#'; entries are joined by three backslashes followed by '$'. For two
						// emails with fields a,b,c and d,e,f the value is a\#b\#c\\\$d\#e\#f.
						sb.append(r.getName()).append("\\#").append(r.getPath()).append("\\#").append(r.getHash());
						if (itr.hasNext()) {
							// append the separator
							sb.append("\\\\\\$");
						}
					}
					jsonObj.put("email", sb.toString());
				} else {
					jsonObj.put("email", JSONObject.NULL);
				}

				if (cr.getIms() != null) {
					StringBuilder sb = new StringBuilder();
					Iterator<TenFieldRecord> itr = cr.getIms()
							.iterator();
					while (itr.hasNext()) {
						// An IM travels as its first four fields: data, type, custom protocol and
						// protocol.
						TenFieldRecord r = itr.next();
						// Same separators as the email list, with a fourth field taken from
						// getSize appended after another backslash-'#'.
						sb.append(r.getName()).append("\\#").append(r.getPath()).append("\\#").append(r.getHash())
								.append("\\#").append(r.getSize());
						if (itr.hasNext()) {
							// append the separator
							sb.append("\\\\\\$");
						}
					}
					jsonObj.put("imlist", sb.toString());
				} else {
					jsonObj.put("imlist", JSONObject.NULL);
				}

				if (cr.getAddresses() != null) {
					StringBuilder sb = new StringBuilder();
					Iterator<TenFieldRecord> itr = cr.getAddresses().iterator();
					while (itr.hasNext()) {
						TenFieldRecord r = itr.next();
						// Each address is written with the record's toString, so its inner format
						// is whatever TenFieldRecord produces; only the record separator is added
						// here.
						sb.append(r.toString());
						if (itr.hasNext()) {
							// append the separator
							sb.append("\\\\\\$");
						}
					}
					jsonObj.put("addr", sb.toString());
				} else {
					jsonObj.put("addr", JSONObject.NULL);
				}

				jsonObj.put("nickname", cr.getNickname());

				String photoPath = cr.getPhotoPath();
				// Worked cases: a path of null, empty or "0" sends photo 0; a real path with
				// getRawId() of 2048 sends photo 1 and stype 1; a real path with getRawId() of 0
				// sends neither photo nor stype.
				if (photoPath == null || photoPath.isEmpty() || photoPath.equals("0")) {
					jsonObj.put("photo", 0);
				} else {
					long photoSize = cr.getRawId();
					if (photoSize > 0) {
						jsonObj.put("photo", 1);
						jsonObj.put("stype", 1);						
					}
				}
				// photosize is written for every contact, including those whose photo flag is 0.
				jsonObj.put("photosize", cr.getRawId());

				jsonObj.put("organ", cr.getOrganization());

				jsonObj.put("title", cr.getTitle());

				jsonObj.put("note", cr.getNote());

				if (cr.getEvents() != null) {
					StringBuilder sb = new StringBuilder();
					Iterator<PairRecord> itr = cr.getEvents()
							.iterator();
					while (itr.hasNext()) {
						PairRecord r = itr.next();
						// Events are written with PairRecord's toString and joined with the same
						// three-backslash-'$' separator as the lists above.
						sb.append(r.toString());
						if (itr.hasNext()) {
							// append the separator
							sb.append("\\\\\\$");
						}
					}
					jsonObj.put("event", sb.toString());
				} else {
					jsonObj.put("event", JSONObject.NULL);
				}

				try {
					// Putting null into an Android JSONObject removes the mapping, so when
					// StringUtils.parseInt throws, "starred" is simply absent from this contact's
					// object.
					int starred = StringUtils.parseInt(cr.getStarred());
					jsonObj.put("starred", starred);
				} catch (Exception e) {
					jsonObj.put("starred", null);
				}

				jsonObj.put("accountname", cr.getAccountName());
				jsonObj.put("accounttype", cr.getAccountType());
				try {
					// Same rule as starred: an aggregation mode that fails to parse leaves
					// "aggmode" out rather than failing the contact.
					int aggMode = StringUtils.parseInt(cr.getAggregationMode());
					jsonObj.put("aggmode", aggMode);
				} catch (Exception e) {
					jsonObj.put("aggmode", null);
				}
				jsonObj.put("sourceid", cr.getSourceId());
				jsonObj.put("sync1", cr.getSync1());
				jsonObj.put("sync2", cr.getSync2());
				jsonObj.put("sync3", cr.getSync3());
				jsonObj.put("sync4", cr.getSync4());

				// index advances only after a successful put, so a skipped record leaves no gap in
				// the array.
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				// A JSONException drops just this contact; the others are still sent, and the
				// caller only learns of it through the accepted-items list.
				continue;
			}
		}

		return list;
	}

	/**
	 * Unlike the batch uploads, there is no up-front check on the map or on successList; a null or
	 * empty map is still posted with a null list value.
	 */
	public final int uploadContactHeads(Map<String, Long> contactHeads,
			RequestInfo successList) {
		int retCode = -1;

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		// A null map or a map with no serializable entries gives null here, and null enters the
		// checksum string as the text "null".
		String strList = buildContactHeadArray(contactHeads);

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		// The client is checked only after the pairs and checksum are built, so a missing client
		// returns -1 without any request being made.
		if (httpClient == null) {
			return retCode;
		}

		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(contactHeadUploadUrl, pairs, res);
		// -4 triggers one retry against an IP address for the host; any other failure is handled
		// only by the code mapping below.
		if (retCode == -4) {
			// A fresh response object keeps anything written by the failed first attempt out of
			// the retried result.
			res = new HttpResponse2();
			retCode = retryRequestByIp(contactHeadUploadUrl, pairs, retCode, res);
		}

		// A 200 status with an empty body falls through both branches and is returned as 200
		// unchanged.
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				ExtraParams params = new KeyUrlResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = params.getCode();
				if (retCode == 0) {
					if (successList != null) {
						Map<String, String> headers = params.getHeaders();
						if (headers != null) {
							// Headers are copied only when present, so a holder that already has
							// headers keeps them if the reply carries none.
							successList.setHeaders(headers);
						}
						
						successList.setUrl(params.getSource());
					}
				} else {
					// Any nonzero parsed code is mapped here, including negatives: server code 5
					// becomes -16005, and -3 becomes -15997.
					retCode = -1
							* (retCode + 16000);
				}
			}
		} else if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each entry becomes an object with the map key under "key" and the map's Long value under
	 * "md5"; the result is null for a null map or when nothing was added.
	 */
	private static String buildContactHeadArray(Map<String, Long> contactHeads) {
		String strList = null;
		if (contactHeads == null) {
			return strList;
		}

		JSONArray list = new JSONArray();
		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, Long>> set = contactHeads.entrySet();
		for (Entry<String, Long> entry : set) {
			String key = entry.getKey();
			Long md5 = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				jsonObj.put("md5", md5);
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		// An empty array yields null rather than "[]", so the posted list value is null in that
		// case.
		if (list.length() != 0) {
			strList = list.toString();
		}
		return strList;
	}

	/**
	 * On code 0, the key-to-URL pairs from the reply are merged into keyUrlMaps; a key already
	 * present is overwritten by the reply's value.
	 */
	public final int uploadFileMd5s(Map<String, Long> fileMd5s, int fType,
			Map<String, String> keyUrlMaps) {
		int retCode = -1;

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		// Every entry carries the same fType, so one call covers files of a single type.
		String strList = buildFileMd5Array(fileMd5s, fType);

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());
		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		if (httpClient == null) {
			return retCode;
		}

		HttpResponse2 res = new HttpResponse2();
		// Posted to the general upload endpoint; the -4 IP retry below works the same way as in
		// uploadContactHeads.
		retCode = httpClient.postForm(uploadUrl, pairs, res);
		if (retCode == -4) {
			res = new HttpResponse2();
			retCode = retryRequestByIp(uploadUrl, pairs, retCode, res);
		}

		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				MapResponseParser parser = new MapResponseParser(this, (byte) 0);
				// MapResponseParser yields a code and a string map from the reply.
				MapResponse params = parser.parse(strResponse);
				retCode = params.getCode();
				if (retCode == 0) {
					// With a null keyUrlMaps the call still reports success but the returned pairs
					// are discarded.
					if (keyUrlMaps != null) {
						Map<String, String> backFigures = params.getPairs();
						if (backFigures != null) {
							Set<Entry<String, String>> set = backFigures
									.entrySet();
			                for(Entry<String, String> entry : set) {
			                	keyUrlMaps.put(entry.getKey(), entry.getValue());
			                }
						}
					}
				} else {
					// As in uploadContactHeads, every nonzero parsed code is mapped, so a negative
					// server code also lands near -16000.
					retCode = -1
							* (retCode + 16000);
				}
			}
		} else if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * The map key is sent as "md5" and its value as "size"; for instance key k with 1024 gives
	 * {"md5":k,"size":1024,"ftype":fType}.
	 */
	private static String buildFileMd5Array(Map<String, Long> fileMd5s, int fType) {
		String strList = null;
		if (fileMd5s == null) {
			return strList;
		}

		JSONArray list = new JSONArray();
		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, Long>> set = fileMd5s.entrySet();
		for (Entry<String, Long> entry : set) {
			String key = entry.getKey();
			// Unboxing a null Long value here throws NullPointerException, which the JSONException
			// handler does not catch, so every value must be non-null.
			long size = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("md5", key);
				jsonObj.put("size", size);
				jsonObj.put("ftype", fType);
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		if (list.length() != 0) {
			strList = list.toString();
		}
		return strList;
	}
	
	/**
	 * Only errorCode -4 is handled; any other code is logged and returned unchanged. For -4 it
	 * finds an IP for the URL's host, uploads the file to the rewritten URL, reports the three
	 * codes and returns the upload result.
	 */
	public final int retryOnSpecialNetError(int errorCode, String url, String auth, String filePath) {
		KLog.warn(KLogFeature.backup, "uploadFile2S3SpecialNetErr retCode = " + errorCode);
		
		int retCode = errorCode;
		switch (retCode) {
		case -4:
			String s = null;
			try {
				// If the URL is malformed the host stays null and the lookup below runs with a
				// null domain.
				s = new URL(url).getHost();
				KLog.info(KLogFeature.backup, "domain = " + s);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			
			BackupSession backupSession = new BackupSession(context);
			// A saved IP for the host is used first; the resolver is asked only when none is
			// saved.
			String backUpBackupIp = DomainIpHelper.getSavedDomainIp(context, s);
			StringBuffer ipBuf = new StringBuffer();
			// When a saved IP is used, resolveCode keeps -1, and that -1 is what gets reported as
			// the resolve result.
			int resolveCode = -1;
			if (TextUtils.isEmpty(backUpBackupIp)) {
				// resolveIp writes the found address into ipBuf and returns its own status code.
				resolveCode = backupSession.resolveIp(ipBuf, s, errorCode, url);
				backUpBackupIp = ipBuf.toString();
			} else {
				KLog.info(KLogFeature.backup, "BackupTranser->uploadFile2S3SpecialNetErr chache ip = " + backUpBackupIp + " for domain = " + s);
			}
			
			if (!TextUtils.isEmpty(backUpBackupIp)) {
				String newUrl = DomainIpHelper.replaceDomainInUrl(url, s, backUpBackupIp);
				KLog.info(KLogFeature.backup, "request url = " + newUrl);
				// If replacing the host leaves the URL unchanged, no upload is tried and the
				// original -4 is returned.
				if (!newUrl.equalsIgnoreCase(url)) {
					int uploadCode = uploadFileToS3(s, newUrl, auth, filePath);
					KLog.info(KLogFeature.backup, "resultCode = " + uploadCode);
					
					// All three codes are reported together: the original error, the resolver
					// result and the upload result.
					BackupIpReport.getInstance().reportBackupIp(errorCode, resolveCode, uploadCode);
					retCode = uploadCode;
				}
				break;
			}
			// no IP could be found: report the resolver's result
			retCode = resolveCode;
			// When no IP was found, the resolver's code replaces -4 as the result.
			break;
		default:
			break;
		}
		
		return retCode;
	}

	/**
	 * Reads the whole file into memory before the put; if FileIoUtil returns null, no request is
	 * made and -1 is returned.
	 */
	public final int uploadFileToS3(String s, String url, String auth,
			String filePath) {
		int retCode = -1;
		if (httpClient == null) {
			return retCode;
		}

		HttpResponse2 res = new HttpResponse2();
		File file = new File(filePath);
		byte[] bytes = FileIoUtil.readFileBytes(file);
		if (bytes != null) {
			// The host name s is passed to putObject alongside the URL, which may already have its
			// host replaced by an IP.
			retCode = httpClient.putObject(s, url, bytes, auth, res);
			
			if (retCode == 200) {
				// Success is reported as 0, and other positive statuses are mapped: HTTP 403
				// becomes -16403.
				retCode = 0;
			} else if (retCode > 0) {
				retCode = -1 * (retCode + 16000);
			}
		}

		return retCode;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, but for groups
	 * posted to the group endpoint.
	 */
	public final int uploadContactGroups(Map<String, ArchiveHeader> contactGroups,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || contactGroups == null
				|| contactGroups.size() == 0) {
			return retCode;
		}

		JSONArray list = buildContactGroupArray(contactGroups);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(contactGroupBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Returns an empty array for a null or empty map, which the caller reports as -10.
	 */
	private static JSONArray buildContactGroupArray(
			Map<String, ArchiveHeader> contactGroups) {
		JSONArray list = new JSONArray();
		if (contactGroups == null || contactGroups.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, ArchiveHeader>> set = contactGroups.entrySet();
		for (Entry<String, ArchiveHeader> entry : set) {
			// The map key is not used; each group's "key" comes from the record's own getKey.
			ArchiveHeader cg = entry.getValue();
			jsonObj = new JSONObject();
			try {
				// Each JSON field is filled from one ArchiveHeader getter; the wire names and
				// getter names differ, so changes must follow this pairing.
				jsonObj.put("key", cg.getKey());
				jsonObj.put("name", cg.getPath());
				jsonObj.put("notes", cg.getHash());
				jsonObj.put("visible", cg.getVersion());
				jsonObj.put("shouldsync", cg.getCount());
				jsonObj.put("accountname", cg.getTime());
				jsonObj.put("accounttype", cg.getMode());
				jsonObj.put("sourceid", cg.getSizeText());
				jsonObj.put("sync1", cg.getMime());
				jsonObj.put("sync2", cg.getThumb());
				jsonObj.put("sync3", cg.getTag());
				jsonObj.put("sync4", cg.getNote());

				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the MMS
	 * backup endpoint.
	 */
	public final int uploadMms(Map<String, MediaRecord> mmsTrees,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || mmsTrees == null
				|| mmsTrees.size() == 0) {
			return retCode;
		}

		JSONArray list = buildMmsArray(mmsTrees);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(mmsBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Numeric fields are parsed with StringUtils; a field that fails to parse is left out of that
	 * message's object rather than dropping the message.
	 */
	private static JSONArray buildMmsArray(Map<String, MediaRecord> mmsTrees) {
		JSONArray list = new JSONArray();
		if (mmsTrees == null || mmsTrees.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, MediaRecord>> set = mmsTrees.entrySet();
		for (Entry<String, MediaRecord> entry : set) {
			String key = entry.getKey();
			MediaRecord mr = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				try {
					// The same parse-or-omit pattern repeats for each numeric field below, so one
					// bad value never removes the others.
					int msg_box = StringUtils.parseInt(mr.getName());
					jsonObj.put("msg_box", msg_box);
				} catch (Exception e) {
					jsonObj.put("msg_box", null);
				}
				try {
					int read = StringUtils.parseInt(mr.getPath());
					jsonObj.put("read", read);
				} catch (Exception e) {
					jsonObj.put("read", null);
				}
				jsonObj.put("sub", mr.getOwner());
				jsonObj.put("ct_l", mr.getMode());
				jsonObj.put("ct_t", mr.getTime());
				jsonObj.put("m_cls", mr.getNote());
				jsonObj.put("m_id", mr.getMime());
				jsonObj.put("retr_txt", mr.getHash());
				jsonObj.put("tr_id", mr.getTag());
				jsonObj.put("ct_cls", mr.getNote());
				jsonObj.put("d_rpt", mr.getLabel());
				try {
					int m_type = StringUtils.parseInt(mr.getAuthor());
					jsonObj.put("m_type", m_type);
				} catch (Exception e) {
					jsonObj.put("m_type", null);
				}
				try {
					int v = StringUtils.parseInt(mr.getSource());
					jsonObj.put("v", v);
				} catch (Exception e) {
					jsonObj.put("v", null);
				}
				try {
					int pri = StringUtils.parseInt(mr.getTarget());
					jsonObj.put("pri", pri);
				} catch (Exception e) {
					jsonObj.put("pri", null);
				}
				try {
					int rr = StringUtils.parseInt(mr.getFormat());
					jsonObj.put("rr", rr);
				} catch (Exception e) {
					jsonObj.put("rr", null);
				}
				try {
					int read_status = StringUtils.parseInt(mr.getEncoding());
					jsonObj.put("read_status", read_status);
				} catch (Exception e) {
					jsonObj.put("read_status", null);
				}
				try {
					int rpt_a = StringUtils.parseInt(mr.getChecksum());
					jsonObj.put("rpt_a", rpt_a);
				} catch (Exception e) {
					jsonObj.put("rpt_a", null);
				}
				try {
					int retr_st = StringUtils.parseInt(mr.getRegion());
					jsonObj.put("retr_st", retr_st);
				} catch (Exception e) {
					jsonObj.put("retr_st", null);
				}
				try {
					int st = StringUtils.parseInt(mr.getLocale());
					jsonObj.put("st", st);
				} catch (Exception e) {
					jsonObj.put("st", null);
				}
				try {
					// date and exp are parsed as long while the other numeric fields are parsed as
					// int.
					long date = StringUtils.parseLong(mr.getDevice());
					jsonObj.put("date", date);
				} catch (Exception e) {
					jsonObj.put("date", null);
				}
				try {
					int d_tm = StringUtils.parseInt(mr.getModel());
					jsonObj.put("d_tm", d_tm);
				} catch (Exception e) {
					jsonObj.put("d_tm", null);
				}
				try {
					long exp = StringUtils.parseLong(mr.getOs());
					jsonObj.put("exp", exp);
				} catch (Exception e) {
					jsonObj.put("exp", null);
				}
				try {
					int m_size = StringUtils.parseInt(mr.getCarrier());
					jsonObj.put("m_size", m_size);
				} catch (Exception e) {
					jsonObj.put("m_size", null);
				}
				try {
					int sub_cs = StringUtils.parseInt(mr.getLanguage());
					jsonObj.put("sub_cs", sub_cs);
				} catch (Exception e) {
					jsonObj.put("sub_cs", null);
				}
				try {
					int retr_txt_cs = StringUtils.parseInt(mr.getCodec());
					jsonObj.put("retr_txt_cs", retr_txt_cs);
				} catch (Exception e) {
					jsonObj.put("retr_txt_cs", null);
				}
				jsonObj.put("f_name", mr.getAlias());
				jsonObj.put("f_address", mr.getTitle());
				try {
					int f_type = StringUtils.parseInt(mr.getCategory());
					jsonObj.put("f_type", f_type);
				} catch (Exception e) {
					jsonObj.put("f_type", null);
				}
				try {
					int f_charset = StringUtils.parseInt(mr.getComment());
					jsonObj.put("f_charset", f_charset);
				} catch (Exception e) {
					jsonObj.put("f_charset", null);
				}
				jsonObj.put("t_name", mr.getRating());
				jsonObj.put("t_address", mr.getKeywords());
				try {
					int t_type = StringUtils.parseInt(mr.getRevision());
					jsonObj.put("t_type", t_type);
				} catch (Exception e) {
					jsonObj.put("t_type", null);
				}
				try {
					int t_charset = StringUtils.parseInt(mr.getUuid());
					jsonObj.put("t_charset", t_charset);
				} catch (Exception e) {
					jsonObj.put("t_charset", null);
				}
				jsonObj.put("attachsize", mr.getTimestamp());
				// stype is always 1 for MMS records.
				jsonObj.put("stype", 1);

				if (mr.getItems() != null) {
					JSONArray attachmeta = new JSONArray();
					int itr = 0;
					// Attachments are built into a nested array in the iteration order of the
					// record's item list.
					Iterator<MediaEntry> itrm = mr.getItems().iterator();
					while (itrm.hasNext()) {
						JSONObject jsonObjx = new JSONObject();
						MediaEntry mapEntry = itrm.next();
						try {
							// A charset that fails to parse leaves "chset" out of that attachment
							// object only.
							int chset = StringUtils.parseInt(mapEntry.getPath());
							jsonObjx.put("chset", chset);
						} catch (Exception e) {
							jsonObjx.put("chset", null);
						}
						jsonObjx.put("cd", mapEntry.getOwner());
						jsonObjx.put("cid", mapEntry.getMode());
						jsonObjx.put("cl", mapEntry.getTime());
						jsonObjx.put("ct", mapEntry.getSizeText());
						jsonObjx.put("fn", mapEntry.getMime());
						jsonObjx.put("name", mapEntry.getHash());
						jsonObjx.put("text", mapEntry.getThumb());
						attachmeta.put(itr++, jsonObjx);
					}

					// The attachment array is stored as its JSON text, not as a nested array, so
					// the receiver gets a string that must be parsed again.
					jsonObj.put("attachmeta", attachmeta.toString());
				} else {
					// A null item list is sent as JSON null, while an empty list gives the string
					// "[]".
					jsonObj.put("attachmeta", JSONObject.NULL);
				}

				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the SMS
	 * endpoint.
	 */
	public final int uploadSms(Map<String, FileEntry> smsTrees,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || smsTrees == null
				|| smsTrees.size() == 0) {
			return retCode;
		}

		JSONArray list = buildSmsArray(smsTrees);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(smsBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each message becomes key, name, address, type, body, read and date; type, read and date are
	 * parsed and left out when parsing fails.
	 */
	private static JSONArray buildSmsArray(Map<String, FileEntry> smsTrees) {
		JSONArray list = new JSONArray();
		if (smsTrees == null || smsTrees.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, FileEntry>> set = smsTrees.entrySet();
		for (Entry<String, FileEntry> entry : set) {
			String key = entry.getKey();
			FileEntry fr = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				jsonObj.put("name", fr.getFirst());
				jsonObj.put("address", fr.getSecond());
				try {
					int type = StringUtils.parseInt(fr.getFourth());
					jsonObj.put("type", type);
				} catch (Exception e) {
					jsonObj.put("type", null);
				}
				jsonObj.put("body", fr.getFifth());
				try {
					int read = StringUtils.parseInt(fr.getLocation());
					jsonObj.put("read", read);
				} catch (Exception e) {
					jsonObj.put("read", null);
				}
				try {
					// The date is parsed as a long, so millisecond values beyond the int range
					// survive.
					long date = StringUtils.parseLong(fr.getThird());
					jsonObj.put("date", date);
				} catch (Exception e) {
					jsonObj.put("date", null);
				}
				// A JSONException on one message skips it without leaving a gap in the array.
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the call
	 * log endpoint.
	 */
	public final int uploadCallLogs(Map<String, MessageItem> callLogs,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || callLogs == null
				|| callLogs.size() == 0) {
			return retCode;
		}

		JSONArray list = buildCallLogArray(callLogs);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(callLogBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each call becomes key, number, name, type, duration and date; the three numeric fields are
	 * parsed and omitted on failure.
	 */
	private static JSONArray buildCallLogArray(Map<String, MessageItem> callLogs) {
		JSONArray list = new JSONArray();
		if (callLogs == null || callLogs.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, MessageItem>> set = callLogs.entrySet();
		for (Entry<String, MessageItem> entry : set) {
			String key = entry.getKey();
			MessageItem mi = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				jsonObj.put("number", mi.getReceiver());
				jsonObj.put("name", mi.getTitle());
				try {
					int type = StringUtils.parseInt(mi.getSender());
					jsonObj.put("type", type);
				} catch (Exception e) {
					jsonObj.put("type", null);
				}
				try {
					int duration = StringUtils.parseInt(mi.getTime());
					jsonObj.put("duration", duration);
				} catch (Exception e) {
					jsonObj.put("duration", null);
				}
				try {
					// The date comes from the item's getBody and is parsed as a long; the other
					// two numbers are parsed as int.
					long date = StringUtils.parseLong(mi.getBody());
					jsonObj.put("date", date);
				} catch (Exception e) {
					jsonObj.put("date", null);
				}
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the
	 * dictionary endpoint.
	 */
	public final int uploadDictionary(Map<String, FiveFieldRecord> dics,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || dics == null
				|| dics.size() == 0) {
			return retCode;
		}

		JSONArray list = buildDictionaryArray(dics);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(dictionaryBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each word carries its key, word, locale and shortcut as strings, and frequency and appid as
	 * parsed ints that are omitted on failure.
	 */
	private static JSONArray buildDictionaryArray(Map<String, FiveFieldRecord> dics) {
		JSONArray list = new JSONArray();
		if (dics == null || dics.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, FiveFieldRecord>> set = dics.entrySet();
		for (Entry<String, FiveFieldRecord> entry : set) {
			String key = entry.getKey();
			FiveFieldRecord dr = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				jsonObj.put("word", dr.getName());
				jsonObj.put("locale", dr.getOwner());
				jsonObj.put("shortcut", dr.getExtra());
				try {
					int frequency = StringUtils.parseInt(dr.getHash());
					jsonObj.put("frequency", frequency);
				} catch (Exception e) {
					jsonObj.put("frequency", null);
				}
				try {
					int appid = StringUtils.parseInt(dr.getPath());
					jsonObj.put("appid", appid);
				} catch (Exception e) {
					jsonObj.put("appid", null);
				}
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the
	 * bookmark endpoint.
	 */
	public final int uploadBookmarks(Map<String, BackupItem> bms,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || bms == null
				|| bms.size() == 0) {
			return retCode;
		}

		JSONArray list = buildBookmarkArray(bms);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(bookmarkBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each bookmark carries key, title, url and favicon fields as given, and visits, date,
	 * bookmark and created as parsed numbers that are omitted on failure.
	 */
	private static JSONArray buildBookmarkArray(Map<String, BackupItem> bms) {
		JSONArray list = new JSONArray();
		if (bms == null || bms.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, BackupItem>> set = bms.entrySet();
		for (Entry<String, BackupItem> entry : set) {
			String key = entry.getKey();
			BackupItem bi = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				jsonObj.put("title", bi.getTitle());
				jsonObj.put("url", bi.getPath());
				try {
					// Visits are parsed as int and widened to long, so "42" becomes 42 and values
					// above the int range fail and are omitted.
					long visits = StringUtils.parseInt(bi.getHash());
					jsonObj.put("visits", visits);
				} catch (Exception e) {
					jsonObj.put("visits", null);
				}
				try {
					long date = StringUtils.parseLong(bi.getMimeType());
					jsonObj.put("date", date);
				} catch (Exception e) {
					jsonObj.put("date", null);
				}
				try {
					int bookmark = StringUtils.parseInt(bi.getOwner());
					jsonObj.put("bookmark", bookmark);
				} catch (Exception e) {
					jsonObj.put("bookmark", null);
				}
				try {
					long created = StringUtils.parseLong(bi.getLabel());
					jsonObj.put("created", created);
				} catch (Exception e) {
					jsonObj.put("created", null);
				}
				// The favicon fields are put as returned by the record, with no parsing.
				jsonObj.put("favicon", bi.getKind());
				jsonObj.put("favicon_size", bi.getSize());
				jsonObj.put("favicon_md5", bi.getExtra());
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Same checks, request fields, parsing and code mapping as uploadContacts, posted to the clock
	 * endpoint.
	 */
	public final int uploadClocks(Map<String, BackupFileInfo> clocks,
			ItemList successList) {
		int retCode = -14;
		if (httpClient == null || successList == null || clocks == null
				|| clocks.size() == 0) {
			return retCode;
		}

		JSONArray list = buildClockArray(clocks);
		if (list.length() == 0) {
			return -10;
		}
		String strList = list.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(clockBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				BatchResponse bresp = new BatchResponseParser(this, (byte) 0)
						.parse(strResponse);
				retCode = bresp.getCode();
				if (retCode == 0) {
					successList.setRequestId(bresp.getTime());
					successList.setItems(bresp.getSuccesses());
				}
			} else {
				retCode = -18;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Each alarm carries its key, parsed schedule and flag fields, and its message, alert and
	 * alert checksum strings; alert_size is a long taken directly from the record.
	 */
	private static JSONArray buildClockArray(Map<String, BackupFileInfo> clocks) {
		JSONArray list = new JSONArray();
		if (clocks == null || clocks.size() == 0) {
			return list;
		}

		int index = 0;
		JSONObject jsonObj = null;
		Set<Entry<String, BackupFileInfo>> set = clocks.entrySet();
		for (Entry<String, BackupFileInfo> entry : set) {
			String key = entry.getKey();
			BackupFileInfo ci = entry.getValue();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("key", key);
				try {
					int hour = StringUtils.parseInt(ci.getName4());
					jsonObj.put("hour", hour);
				} catch (Exception e) {
					jsonObj.put("hour", null);
				}
				try {
					int minutes = StringUtils.parseInt(ci.getPath());
					jsonObj.put("minutes", minutes);
				} catch (Exception e) {
					jsonObj.put("minutes", null);
				}
				try {
					int daysofweek = StringUtils.parseInt(ci.getThumbnail());
					jsonObj.put("daysofweek", daysofweek);
				} catch (Exception e) {
					jsonObj.put("daysofweek", null);
				}
				try {
					// alarmtime is parsed as a long, unlike the other time fields, which are
					// parsed as int.
					long alarmtime = StringUtils.parseLong(ci.getHash());
					jsonObj.put("alarmtime", alarmtime);
				} catch (Exception e) {
					jsonObj.put("alarmtime", null);
				}
				try {
					int enabled = StringUtils.parseInt(ci.getOwner());
					jsonObj.put("enabled", enabled);
				} catch (Exception e) {
					jsonObj.put("enabled", null);
				}
				try {
					int vibrate = StringUtils.parseInt(ci.getAlbum());
					jsonObj.put("vibrate", vibrate);
				} catch (Exception e) {
					jsonObj.put("vibrate", null);
				}
				jsonObj.put("message", ci.getNote());
				jsonObj.put("alert", ci.getArtist());
				try {
					int type = StringUtils.parseInt(ci.getTag());
					jsonObj.put("type", type);
				} catch (Exception e) {
					jsonObj.put("type", null);
				}
				jsonObj.put("alert_md5", ci.getRemark());
				// Read as a primitive long, so no parse step or fallback is needed here.
				long size = ci.getSize4();
				jsonObj.put("alert_size", size);
				list.put(index++, jsonObj);
			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	/**
	 * Bundles several record types into one request; retStatus is filled by SyncStatusParser,
	 * whose return value becomes the result code.
	 */
	public final int uploadPackData(Map packedData,
			Map<Integer, ResultStatus> retStatus) {
		int retCode = -14;
		if (httpClient == null || packedData == null
				|| packedData.size() == 0 || retStatus == null) {
			return retCode;
		}

		JSONObject jsonObj = buildPackJson(packedData);
		// When no section is added the object serializes to "{}", which is not empty, so it still
		// goes on to compression.
		String strJson = jsonObj.toString();

		if (StringUtils.isEmpty(strJson)) {
			return -10;
		}

		// The JSON text is compressed and then Base64-encoded into the "data" field, replacing the
		// plain "list" field used elsewhere.
		byte[] compressed = EtagUtils.compress(strJson);
		if (compressed == null || compressed.length == 0) {
			return -10;
		}

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		String strData = Base64.encode(compressed);
		pairs.add(new BasicNameValuePair("data", strData));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));
		// The checksum covers the Base64 text, so it must be computed after encoding and from the
		// same string that is sent.
		String s = strData + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());
		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		
		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(packBackupUrl, pairs, res);
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				SyncStatusParser syncStatusParser = new SyncStatusParser();
				// The parser fills retStatus and returns the code; success and per-type results
				// are known only through these two.
				retCode = syncStatusParser.parseSyncStatus(strResponse, retStatus);
			}
		}

		// A 200 status with an empty body is never replaced, so it is mapped to -16200.
		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}

	/**
	 * Expects a raw map from Integer type ids to record maps; a null key fails on unboxing in the
	 * switch, and a value of the wrong type fails with ClassCastException when its builder reads
	 * entries.
	 */
	@SuppressWarnings("rawtypes")
	private static JSONObject buildPackJson(Map packedData) {
		JSONObject jsonObj = new JSONObject();
		// The caller checks for null first; a null map would throw here.
		if (packedData.size() == 0) {
			return jsonObj;
		}

		Set keys = packedData.keySet();

		@SuppressWarnings("unchecked")
		Iterator<Integer> itr = keys.iterator();
		while (itr.hasNext()) {
			// A key that is not an Integer throws ClassCastException here.
			Integer key = itr.next();

			// keys are backup type ids, each mapped to its own JSON section
			switch (key) {
			// Type ids 1, 2, 3, 7, 9, 10, 16 and 17 map to the contact, sms, calllog, dictionary,
			// clock, bookmark, mms and contactg sections; any other key is ignored.
			case 1:
				Map map = (Map) packedData.get(key);
				if (map != null && map.size() != 0) {
					// The raw map is passed straight to buildContactArray, so its values must be
					// ContactRecord objects.
					JSONArray list = buildContactArray(map);
					if (list.length() != 0) {
						try {
							// A section is added only when its builder produced at least one
							// record, so empty types are left out of the object.
							jsonObj.put("contact", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 2:
				Map<String, FileEntry> smsTrees = (Map<String, FileEntry>) packedData
						.get(key);
				if (smsTrees != null && smsTrees.size() != 0) {
					JSONArray list = buildSmsArray(smsTrees);
					if (list.length() != 0) {
						try {
							jsonObj.put("sms", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 3:
				Map<String, MessageItem> callLogs = (Map<String, MessageItem>) packedData
						.get(key);
				if (callLogs != null && callLogs.size() != 0) {
					JSONArray list = buildCallLogArray(callLogs);
					if (list.length() != 0) {
						try {
							jsonObj.put("calllog", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 7:
				Map<String, FiveFieldRecord> dics = (Map<String, FiveFieldRecord>) packedData
						.get(key);
				if (dics != null && dics.size() != 0) {
					JSONArray list = buildDictionaryArray(dics);
					if (list.length() != 0) {
						try {
							jsonObj.put("dictionary", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 9:
				Map<String, BackupFileInfo> clocks = (Map<String, BackupFileInfo>) packedData
						.get(key);
				if (clocks != null && clocks.size() != 0) {
					JSONArray list = buildClockArray(clocks);
					if (list.length() != 0) {
						try {
							jsonObj.put("clock", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 10:
				Map<String, BackupItem> bookmarks = (Map<String, BackupItem>) packedData
						.get(key);
				if (bookmarks != null && bookmarks.size() != 0) {
					JSONArray list = buildBookmarkArray(bookmarks);
					if (list.length() != 0) {
						try {
							jsonObj.put("bookmark", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 16:
				Map<String, MediaRecord> mmsTrees = (Map<String, MediaRecord>) packedData
						.get(key);
				if (mmsTrees != null && mmsTrees.size() != 0) {
					JSONArray list = buildMmsArray(mmsTrees);
					if (list.length() != 0) {
						try {
							jsonObj.put("mms", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 17:
				Map<String, ArchiveHeader> contactGroups = (Map<String, ArchiveHeader>) packedData
						.get(key);
				if (contactGroups != null && contactGroups.size() != 0) {
					JSONArray list = buildContactGroupArray(contactGroups);
					if (list.length() != 0) {
						try {
							jsonObj.put("contactg", list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}

		return jsonObj;
	}

	/**
	 * Sends one preference item for the given type; the reply is parsed only for its code, and any
	 * positive code is mapped like the other uploads.
	 */
	public final int uploadPreferences(ArrayList<FileDescriptor> list, int type) {
		int retCode = -1;
		if (httpClient == null) {
			return -14;
		}

		// A missing network also returns -14, the same code as a missing client.
		if (!HttpClient2.isNetworkAvailable()) {
			return -14;
		}

		// The array is empty only when a JSONException stops the builder before its item is added;
		// an empty list still yields one item carrying just "type".
		JSONArray jsonArray = buildPreferenceJson(list, type);
		if (jsonArray.length() == 0) {
			return -10;
		}
		String strList = jsonArray.toString();

		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(this.context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());
		String channel = "1";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("cnl", channel));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		// The same response object is reused across attempts, so a retried post writes into the
		// object from the failed one.
		HttpResponse2 res = new HttpResponse2();
		// retry up to three times on transient network errors
		for (int countRetry = 0; countRetry < 3; countRetry++) {
			retCode = httpClient.postForm(preferenceBackupUrl, pairs, res);
			if (retCode == 200) {
				byte[] bytes = res.getBody();
				if (bytes != null && bytes.length > 0) {
					String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
					BatchResponse bresp = new BatchResponseParser(this, (byte) 0).parse(strResponse);
					retCode = bresp.getCode();
				} else {
					retCode = -18;
				}
				// Any 200 ends the loop, whether or not the body was usable.
				break;
			} else if (retCode == -2
					|| retCode == -6
					|| retCode == -5
					|| retCode == -8
					|| retCode == -7) {
				// Codes -2, -5, -6, -7 and -8 count as transient and are retried; -4 and every
				// other code stop at once with no IP retry.
				continue;
			} else {
				break;
			}
		}

		if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}
		return retCode;
	}

	/**
	 * Builds a one-element array holding {"type": typeId, "prefer": text}, where prefer is the
	 * JSON text of a key-value object built from the records; list must be non-null.
	 */
	private static JSONArray buildPreferenceJson(
			ArrayList<FileDescriptor> list, int typeId) {
		JSONArray jsArray = new JSONArray();
		JSONObject jsItem = new JSONObject();
		JSONObject jsPrefer = new JSONObject();
		try {
			jsItem.put("type", typeId);
			int count = list.size();
			for (int i = 0; i < count; ++i) {
				FileDescriptor record = list.get(i);
				String key = record.getDescription();
				// Records with a null description are skipped; a string length is never below
				// zero, so every other key goes on.
				if (key == null || key.length() < 0) {
					continue;
				}

				// language and country use the label string, time_h uses getPriority and time_m
				// uses getLimit, whatever the type.
				if ("language".equals(key) || "country".equals(key)) {
					String value = record.getLabel();
					jsPrefer.put(key, value);
				} else if ("time_h".equals(key)) {
					int value = record.getPriority();
					jsPrefer.put(key, value);
				} else if ("time_m".equals(key)) {
					int value = record.getLimit();
					jsPrefer.put(key, value);
				} else if (typeId == 0) {
					if ("autobackup".equals(key) || "power".equals(key)
							|| "autobackup_notify".equals(key)
							|| "backupTips".equals(key)
							|| "user_report".equals(key)) {
						boolean value = record.isEnabled();
						jsPrefer.put(key, value);
					} else {
						int value = record.getCount();
						jsPrefer.put(key, value);
					}

				} else if (1 == typeId) {
					boolean value = record.isEnabled();
					jsPrefer.put(key, value);
				}

				// prefer is rewritten after each record, so the final text holds every key added
				// so far; a key seen twice keeps its last value.
				jsItem.put("prefer", jsPrefer.toString());
			}
			jsArray.put(jsItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray;
	}

	/**
	 * Returns a flat map of server settings; it is empty when the status is not 200 or the body is
	 * empty.
	 */
	public final Map<String, String> fetchBackupSettings() {
		Map<String, String> map = new HashMap<String, String>();
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		String uuid = DeviceUtils.getDeviceUuid(context);
		String tstamp = Long.toString(System.currentTimeMillis());
		String version = ChannelUtils.getVersionName(context);
		pairs.add(new BasicNameValuePair("uuid", uuid));
		pairs.add(new BasicNameValuePair("version", version));
		pairs.add(new BasicNameValuePair("cnl", "1"));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		// The checksum covers only uuid, version, salt and timestamp, since no user name or token
		// is sent.
		String s = uuid + version + "<VC_SALT>" + tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());
		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));
		HttpResponse2 response = new HttpResponse2();
		int status = httpClient.postForm(settingUrl, pairs, response);
		if (status == 200) {
			byte[] bs = response.getBody();
			if (bs != null && bs.length > 0) {
				String strResponse = DeviceUtils.decodeString(bs, "UTF-8");
				try {
					JSONObject wrapper = new JSONObject(strResponse);
					// Each section is read only when present and non-null in the reply, so a
					// missing section just adds no keys.
					if (!wrapper.isNull("pack_backup")) {
						JSONObject jso = wrapper.getJSONObject("pack_backup");
						// All four pack fields are required: a missing one makes getString throw,
						// which skips every later section while keeping the keys already put.
						String percentage = jso.getString("percentage");
						String size = jso.getString("size");
						String backup_mode = jso.getString("pack_mode");
						String backup_mode_percent = jso.getString("pack_mode_percent");
						// Pack values are stored under renamed keys: size as pack_size and
						// percentage as pack_percent.
						map.put("pack_size", size);
						map.put("pack_percent", percentage);
						map.put("pack_mode", backup_mode);
						map.put("pack_mode_percent", backup_mode_percent);
					}
					if (!wrapper.isNull("system")) {
						JSONObject jso = wrapper.getJSONObject("system");
						if (!jso.isNull("service_restart")) {
							// getString turns a numeric or boolean value into its string form, so
							// every value in the map is a string.
							String value = jso.getString("service_restart");
							map.put("service_restart", value);
						}
						if (!jso.isNull("service_restart_interval")) {
							String value = jso.getString("service_restart_interval");
							map.put("service_restart_interval",value);
						}
						if (!jso.isNull("dump_error_picture")) {
							String value = jso.getString("dump_error_picture");
							// The dump_error_picture value is stored under the different key
							// upload_error_picture_mode.
							map.put("upload_error_picture_mode",value);
						}
						if (!jso.isNull("init_scan_delay")) {
							String value = jso.getString("init_scan_delay");
							map.put("init_scan_delay", value);
						}
					}
					if (!wrapper.isNull("card")) {
						JSONObject jso = wrapper.getJSONObject("card");
						if (!jso.isNull("space_used_threshold")) {
							String value = jso.getString("space_used_threshold");
							map.put("space_used_threshold", value);
						}
					}
					if (!wrapper.isNull("backup")) {
						JSONObject jso = wrapper.getJSONObject("backup");
						if (!jso.isNull("pic_thumbnail_upload")) {
							String value = jso.getString("pic_thumbnail_upload");
							map.put("pic_thumbnail_upload", value);
						}
						if (!jso.isNull("music")) {
							String value = jso.getString("music");
							map.put("music", value);
						}
					}
					if (!wrapper.isNull("display")) {
						JSONObject jso = wrapper.getJSONObject("display");
						if (!jso.isNull("register_success_button")) {
							String value = jso.getString("register_success_button");
							map.put("register_success_button", value);
						}
						if (!jso.isNull("not_used_notification")) {
							String value = jso.getString("not_used_notification");
							map.put("not_used_notification", value);
						}
						if (!jso.isNull("new_label_on_plus_symbol")) {
							String value = jso.getString("new_label_on_plus_symbol");
							map.put("new_label_on_plus_symbol",value);
						}
						if (!jso.isNull("popup_save_space")) {
							String value = jso.getString("popup_save_space");
							map.put("popup_save_space", value);
						}
						if (!jso.isNull("promotion_sidebar")) {
							String value = jso.getString("promotion_sidebar");
							map.put("promotion_sidebar", value);
						}
						if (!jso.isNull("popup_clean_contact")) {
							String value = jso.getString("popup_clean_contact");
							map.put("popup_clean_contact", value);
						}
					}
				} catch (JSONException e) {
					// On a JSON error the map still holds the settings read before the failure, so
					// callers get a partial result, not an empty one.
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Posts a list of ids and, on code 0, gives successList the reply's headers and URL; uuids
	 * must be non-null, and successList must be non-null when the server accepts.
	 */
	public final int uploadMmsIds(List<String> uuids, RequestInfo successList) {
		int retCode = -1;
		String auth = account.getToken();
		String uuid = DeviceUtils.getDeviceUuid(context);
		String username = account.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());

		// An empty id list gives null, which is sent as the list value and enters the checksum as
		// the text "null".
		String strList = buildStringArray(uuids);

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("list", strList));
		pairs.add(new BasicNameValuePair("user", username));
		pairs.add(new BasicNameValuePair("token", auth));
		pairs.add(new BasicNameValuePair("uuid", uuid));
		// The channel is the literal "1", the same value the other requests keep in a local
		// variable.
		pairs.add(new BasicNameValuePair("cnl", "1"));
		pairs.add(new BasicNameValuePair("tstamp", tstamp));

		String s = strList + username + auth + uuid + "<VC_SALT>"
				+ tstamp;
		long vc = DeviceUtils.checksum(s.getBytes());

		pairs.add(new BasicNameValuePair("vc", Long.toString(vc)));

		// As in uploadContactHeads, the client check runs after the pairs are built, and a missing
		// client returns -1.
		if (httpClient == null) {
			return retCode;
		}

		HttpResponse2 res = new HttpResponse2();
		retCode = httpClient.postForm(mmsUploadUrl, pairs, res);
		// Error -4 is retried once against an IP for the host, with a fresh response object.
		if (retCode == -4) {
			res = new HttpResponse2();
			retCode = retryRequestByIp(mmsUploadUrl, pairs, retCode, res);
		}
		
		// A 200 status with an empty body is returned as 200 unchanged.
		if (retCode == 200) {
			byte[] bytes = res.getBody();
			if (bytes != null && bytes.length > 0) {
				String strResponse = DeviceUtils.decodeString(bytes, "UTF-8");
				KeyUrlResponseParser parser = new KeyUrlResponseParser(this, (byte) 0);
				ExtraParams params = parser.parse(strResponse);
				retCode = params.getCode();
				// Unlike uploadContactHeads, successList is used here without a null check.
				if (retCode == 0) {
					Map<String, String> headers = params.getHeaders();
					if (headers != null) {
						successList.setHeaders(headers);
					}
					
					successList.setUrl(params.getSource());
				} else {
					// Every nonzero parsed code is mapped, negatives included: server code 2
					// becomes -16002.
					retCode = -1
							* (retCode + 16000);
				}
			}
		} else if (retCode > 0) {
			retCode = -1 * (retCode + 16000);
		}

		return retCode;
	}
	
	/**
	 * Copies each string into a JSON array in list order and returns its text, or null when the
	 * list is empty.
	 */
	private static String buildStringArray(List<String> strs) {
		JSONArray list = new JSONArray();
		int index = 0;
		for (String s : strs) {
			try {
				list.put(index++, s);
			} catch (JSONException e) {
				continue;
			}
		}

		String strList = list.length() != 0 ? list.toString() : null;
		return strList;
	}

	// on error -4, resolve an IP for the host and resend the request to it
	private int retryRequestByIp(String url, List<BasicNameValuePair> pairs,
			int retCode, HttpResponse2 res) {
		// Called only after a -4 result; it resends the same pairs to the URL with its host
		// replaced by an IP and returns the new status, or the original -4 when no retry was made.
		String s = null;
		// Any other code is returned unchanged without a lookup.
		if (retCode == -4) {
			try {
				// A malformed URL leaves the host null, and the lookup below runs with that null
				// domain.
				s = new URL(url).getHost();
				KLog.info(KLogFeature.backup, "domain = " + s);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			// A saved IP for the host is used first; only when none is saved is the resolver
			// asked.
			String backUpBackupIp = DomainIpHelper.getSavedDomainIp(context, s);
			StringBuffer ipBuf = new StringBuffer();
			if (TextUtils.isEmpty(backUpBackupIp)) {
				BackupSession backupSession = new BackupSession(context);
				// The resolver's own return code is ignored here; only the address it writes into
				// ipBuf matters.
				backupSession.resolveIp(ipBuf, s, retCode, url);
				backUpBackupIp = ipBuf.toString();
			} else {
				KLog.info(KLogFeature.backup,
						"PictureBackupTransfer->applyBackUpUrlByIp chache ip = "
								+ backUpBackupIp + " for domain = " + s);
			}

			if (!TextUtils.isEmpty(backUpBackupIp)) {
				String newUrl = DomainIpHelper.replaceDomainInUrl(url, s,
						backUpBackupIp);
				// If replacing the host leaves the URL unchanged, nothing is resent and -4 is
				// returned.
				if (!newUrl.equalsIgnoreCase(url)) {
					if (httpClient != null) {
						// This five-argument postForm also receives the original host name
						// alongside the IP-based URL, and writes into the fresh response object
						// the caller passed in.
						retCode = httpClient.postForm(s, newUrl,
								pairs, res, null);
					}
				}
			}
		}
		
		// The caller handles a 200 from the retry exactly as it would one from the first post.
		return retCode;
	}
}
