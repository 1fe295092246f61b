/*
 * Asks the backup server for download URLs and encryption keys for a set of files keyed by md5.
 * getDownloadURLs sends the map's md5 keys as a JSON list in a signed form POST to the download
 * endpoint. parseResponse then writes url and encrypt_key back into the caller's DownloadInfo
 * objects in place. JSON errors, non-200 statuses and empty bodies are counted by code in the
 * caller's errorCodes map instead of being thrown, and the boolean result only tells whether a
 * response body was parsed.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileDownloadTransfer {

	private Context context = null;
	
	private HttpClient2 httpClient = null;
	private static final String downloadUrl = HttpClient2.BASE_URL
			+ "/file/download";
	private UserInfo userSession = null;

	public FileDownloadTransfer(Context context) {
		this.context = context;
		httpClient = new HttpClient2();
		userSession = UserInfo.getInstance(context);
	}

	/**
	 * 记录错误码
	 * 
	 * @param codes
	 * @param error
	 * @return void
	 */
	private static void countError(Map<String, Integer> codes, String error) {
		// Adds one to the count for error, starting from 0 when it is absent: an empty map given
		// "20013" twice ends as {"20013"=2}. The map belongs to the caller and is changed in
		// place.
		int value = 0;
		if (codes.containsKey(error)) {
			value = codes.get(error);
		}
		value += 1;
		codes.put(error, value);
	}

	/**
	 * 解析申请下载文件的响应数据
	 * 
	 * @param jsonStr
	 * @param downloadInfos
	 * @param errorCodes
	 * @return boolean
	 */
	private boolean parseResponse(String jsonStr,
			Map<String, DownloadInfo> downloadInfos,
			Map<String, Integer> errorCodes) {
		// Stays false only when the top-level JSON cannot be parsed; a bad item is counted as
		// "20013" and skipped, and the call still returns true.
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray datas;
			// A missing or null data field is read as an empty array, so nothing is updated and
			// the result is still true.
			if (jsonObject.isNull("data"))
				datas = new JSONArray();
			else
				datas = jsonObject.getJSONArray("data");

			int count = datas.length();
			for (int k = 0; k < count; k++) {
				JSONObject info = datas.optJSONObject(k);
				if (null == info) {
					continue;
				}
				try {
					// A null md5 becomes "", which matches only if the caller's map has an empty
					// key. Entries with unknown md5s are ignored, so a requested file the server
					// leaves out keeps its previous url and key.
					String key = (info.isNull("md5")) ? ""
							: info.getString("md5");
					if (downloadInfos.containsKey(key)) {
						DownloadInfo tmp = downloadInfos.get(key);
						tmp.setMd5(key);
						String value = (info.isNull("url")) ? ""
								: info.getString("url");
						tmp.setUrl(value);
						value = (info.isNull("encrypt_key")) ? ""
								: info.getString("encrypt_key");
						tmp.setEncryptKey(value);
					}
				} catch (JSONException e) {
					countError(errorCodes, "20013");
					KLog.error(KLog.KLogFeature.alone,
							"FileDownloadTransfer.parseData:" + e);
				}
			}
			result = true;
		} catch (JSONException e) {
			countError(errorCodes, "20013");
			KLog.error(KLog.KLogFeature.alone,
					"FileDownloadTransfer.parseResponse:" + e);
		}
		return result;
	}

	/**
	 * 申请下载文件
	 * 
	 * @param downloadInfos
	 * @param errorCodes
	 * @return boolean
	 */
	public final boolean getDownloadURLs(
			Map<String, DownloadInfo> downloadInfos,
			Map<String, Integer> errorCodes) {

		// Null or empty input returns false before any network work or error counting.
		if (!ValidityUtils.isMapNotEmpty(downloadInfos)) {
			return false;
		}
		Set<String> md5s = downloadInfos.keySet();
		try {
			JSONArray downloadFiles = new JSONArray();
			for (String md5 : md5s) {
				JSONObject item = new JSONObject();
				item.put("md5", md5);
				downloadFiles.put(item);
			}
			String listStr = downloadFiles.toString();

			String user = userSession.getAccountName();
			String token = userSession.getToken();
			String uuid = DeviceUtils.getUuid(context);
			// The time is read once because the same string goes into both the signed text and the
			// tstamp field.
			long currTime = System.currentTimeMillis();
			String time = Long.toString(currTime);
			// request signature over the parameters, the salt and the timestamp
			String rawStr = listStr + user + token + uuid
					+ "YOUR_VC_SALT" + time;
			byte[] magic = rawStr.getBytes();
			// The checksum of list + user + token + uuid + salt + time becomes vc, so changing any
			// of these values, or their order, changes vc.
			String vc = Long.toString(DeviceUtils.checksum(magic));
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("list", listStr));
			params.add(new BasicNameValuePair("user", user));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("uuid", uuid));
			params.add(new BasicNameValuePair("cnl", "1"));
			params.add(new BasicNameValuePair("tstamp", time));
			params.add(new BasicNameValuePair("vc", vc));

			String url = downloadUrl;
			HttpResponse2 httpResponse = new HttpResponse2();
			int statusCode = httpClient.postForm(url, params, httpResponse);
			String jsonStr = "";
			// Only a 200 with a non-empty body is parsed. A 200 with no body counts "20014", and
			// any other status counts its own number (a 404 counts "404"); both cases end in
			// false.
			if (HttpStatus.SC_OK == statusCode) {
				byte[] bytes = httpResponse.getBody();
				if (null != bytes && 0 != bytes.length) {
					jsonStr = DeviceUtils.bytesToString(bytes, "UTF-8");
				} else {
					countError(errorCodes, "20014");
				}
			} else {
				countError(errorCodes, String.valueOf(statusCode));
			}

			Pair<Integer, String> result = new Pair<Integer, String>(statusCode,
					jsonStr);
			if (!TextUtils.isEmpty(result.second))
				return parseResponse(result.second, downloadInfos, errorCodes);
		} catch (JSONException e) {
			// Building the md5 list as JSON failed, which is counted as "20011".
			countError(errorCodes, "20011");
			KLog.error(KLog.KLogFeature.alone,
					"FileDownloadTransfer.getDownloadURLs:" + e);
		}
		return false;
	}
}
