/*
 * Queries a payment status endpoint for a subscription, trying up to three times. Each attempt
 * posts user, token, padded device id, app id and time with a CRC32 checksum. A reply with error 0
 * fills the caller's StatsRecord; a nonzero error becomes a negative return code.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.log.Log2;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionQuery {
	private static final String STATUS_URL = CloudHttpClient.baseUrlV1 + "/payment/status";
	private Context context = null;
	private CloudHttpClient httpClient = null;

	public SubscriptionQuery(Context context) {
		super();
		this.context = context;
		httpClient = new CloudHttpClient();
	}

	public final int querySubscription(String username, String token,
									   StatsRecord statsRecord) {
		// Stays -1 when no attempt reaches the server, the body is empty or the JSON cannot be
		// read.
		int result = -1;
		String url = STATUS_URL;

		// An unreachable network skips an attempt with no wait, so three failed checks end the
		// loop at once.
		for (int i = 0; i < 3; i++) {
			if (!httpClient.isNetworkReachable(context))
				continue;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			HttpResponse2 hr = new HttpResponse2();
			String deviceId = MiscUtils.getDeviceIdPadded(context);
			String tstamp = Long.toString(System.currentTimeMillis());

			params.add(new BasicNameValuePair("user", username));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("uuid", deviceId));
			params.add(new BasicNameValuePair("cnl", AppConfig.appId));
			params.add(new BasicNameValuePair("tstamp", tstamp));

			// checksum over the request fields
			long c = MiscUtils.crc32((username + token + deviceId
					+ AppConfig.appId + AppConfig.appCode + tstamp)
					.getBytes());
			// AppConfig.appCode enters the checksum but is never sent as a form field.
			params.add(new BasicNameValuePair("vc", Long.toString(c)));

			int ret = httpClient.postForm(url, params, hr);
			if (ret == 200) {
				byte[] contentBytes = hr.getBody();
				if (contentBytes != null && contentBytes.length > 0) {
					String content = MiscUtils.bytesToString(contentBytes,
							"UTF-8");
					try {
						JSONObject respObj = new JSONObject(content);
						int errorCode = respObj.getInt("error");
						if (errorCode == 0) {
							String productId = respObj.getString("productid");
							// Known product ids map to tiers 1 to 5 in order; any other id gives
							// 0.
							if ("t20G".equals(productId)) {
								result = 1;
							} else if ("t50G".equals(productId)) {
								result = 2;
							} else if ("t100G".equals(productId)) {
								result = 3;
							} else if ("t500G399".equals(productId)) {
								result = 4;
							} else if ("t1TB599".equals(productId)) {
								result = 5;
							} else {
								result = 0;
							}
							statsRecord.setCount(result);
							// quota goes into the start time and left_size into the end time; a
							// JSON null or missing key becomes 0.
							statsRecord.setStartTime(getLongOrZero(respObj,
									"quota"));
							statsRecord.setEndTime(getLongOrZero(respObj,
									"left_size"));
							result = -1;
						} else {
							Log2.debug(
									"pay",
									"query subscription cm server error code = "
											+ errorCode);
							// Example: server error 3 returns -28003, kept apart from the -1
							// default.
							result = -28000 - errorCode;
						}
					} catch (JSONException e) {
						Log2.debug("pay",
								"query subscription cm server JSONException "
										+ e.getMessage());
					}
				}
			} else {
				Log2.debug("pay",
						"query subscription cm server result code = " + ret);
				// retry only on transient transport errors
				if (ret == -2
						|| ret == -6
						|| ret == -5
						|| ret == -8
						|| ret == -7) {
					continue;
				}
				break;
			}
			// Any 200 reply ends the loop, even with an empty body or bad JSON.
			break;
		}
		return result;
	}

	/**
	 * isNull is true for both an absent key and JSON null.
	 */
	private static long getLongOrZero(JSONObject respObj, String key)
			throws JSONException {
		return (respObj.isNull(key)) ? 0 : respObj.getLong(key);
	}
}
