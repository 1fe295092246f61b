/*
 * Reports an exception to a remote upload endpoint at most about once a day. reportError fills the
 * ErrorReport obtained from DealPhoneManager with the place, version and exception, then hands it
 * to upload on a new thread. upload posts the report's fields as a form and, on a 200 result,
 * stores the current time in SdkPrefs. The next reportError reads that stored time to decide
 * whether another report is allowed, so the two methods share state only through SdkPrefs.
 */
package com.drarivik.user.core.sdk.dealphone;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.user.log.Log2;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.account.HttpResponse2;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.core.sdk.dealphone.model.ErrorReport;
import com.drarivik.user.core.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 错误日志上报器
 */
public final class ErrorLogUploader {

	private static ErrorLogUploader uploader;
	private Context context;

	String testUploadUrl = "http://ucentertest.vendor.example/api/client/upload";
	String uploadUrl = "https://ucenter.vendor.example/api/client/upload";

	private ErrorLogUploader(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ErrorLogUploader getInstance(Context context) {
		if (uploader == null) {
			uploader = new ErrorLogUploader(context);
		}
		return uploader;
	}

    public final void reportError(String errorPlace, String apkVersion, Exception e) {
		try {
			final ErrorReport log = DealPhoneManager.getInstance(context).getListener();
			// Both times are cut to whole seconds before subtracting, and only a gap strictly over
			// 86,400 passes: a last upload at 1,000,000,000 ms and now 1,086,401,000 ms gives
			// 86,401 and reports, while exactly 86,400 does not.
			if ((System.currentTimeMillis() / 1000 - SdkPrefs.getInstance(context).getLastFeedbackUpdateTime() / 1000) > 24*3600){
				if (log != null) {
					log.setSecondValue(errorPlace);
					log.setFirstValue(apkVersion);
					log.setException(e);
					log.appendStackTrace();
					System.out.println("errorLog:" + log.getTrace());
					// upload does blocking network I/O, so it runs off the calling thread; the
					// surrounding catch covers only the steps before the thread starts.
					new Thread(new Runnable() {
						@Override
						public void run() {
							upload(log);
						}
					}).start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    public final boolean upload(ErrorReport errorLog) {

		if (errorLog == null) {
			Log2.error("alone", "errorLog is null");
			return false;
		}
		String token = errorLog.getSeventhValue();

		// A null or empty token ends the upload with false before any request is built.
		if (TextUtils.isEmpty(token)) {
			Log2.error("alone", "token is empty : " + token);
			return false;
		}
		boolean isTestUrl = CloudHttpClient.isAddrFlagSet();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("ErrorContent", errorLog.getTrace()));
		params.add(new BasicNameValuePair("Apkversion", errorLog
				.getFourthValue()));
		params.add(new BasicNameValuePair("ErrorPlace", errorLog
				.getSecondValue()));
		params.add(new BasicNameValuePair("Language", errorLog
				.getSixthValue()));
		params.add(new BasicNameValuePair("Mcc", errorLog.getThirdValue()));
		params
				.add(new BasicNameValuePair("UserName", errorLog
						.getFifthValue()));

		params.add(new BasicNameValuePair("token", token));
		// The fifth value goes out twice, as UserName and as user.
		params
				.add(new BasicNameValuePair("user", errorLog
						.getFifthValue()));
		params.add(new BasicNameValuePair("channel", "1"));
		params.add(new BasicNameValuePair("uuid", MiscUtils
				.getDeviceIdPadded(context)));

		int ret = 0;
		HttpResponse2 response = new HttpResponse2();
		// The flag from CloudHttpClient picks the test URL over the production one before the host
		// is applied.
		String url = ServerHost.withHost(isTestUrl ? testUploadUrl : uploadUrl);
		Log.d("hmz", "showLogAndUpLoad send : " + errorLog.getTrace());
		Log2.error("alone", "upload url : " + url);
		CloudHttpClient cloudHttpClient = new CloudHttpClient();
		ret = cloudHttpClient.postForm(url, params, response);
		Log2.error("alone", "showLogAndUpLoad send result : " + ret);
		// Only a 200 result refreshes the stored time, so a failed post leaves the window open and
		// the next reportError may try again.
		if (ret == 200) {
			SdkPrefs.getInstance(context).setLastFeedbackUpdateTime(System.currentTimeMillis());
			return true;
		}
		return false;
	}

}
