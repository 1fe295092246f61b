/*
 * Talks to the picture backup server over HTTP form posts and drives block uploads of local
 * picture files. backupPictures posts metadata for a batch to the backup endpoint and turns the
 * reply into Picture objects that carry upload URLs. addPictures then starts up to three transfer
 * tasks per picture through the TransferController and tracks each picture as a
 * PictureBackupStatus in taskList. The anonymous TransferListener updates those entries from
 * transfer callbacks and reports each finished task's result. Once a picture has no pending task,
 * it calls backupPicture to report the upload before telling the PictureUploadCallback; taskList,
 * startTimes and errorCodes are shared between the adding thread and these callbacks under the
 * taskList monitor.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.PictureNetErrorReport;
import com.drarivik.kbackup.BmKInfoc.S3ResultData;
import com.drarivik.kbackup.BmKInfoc.S3ResultReporter;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.config.CloudParams;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferFactory;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.d.task.BlockInfo;
import com.drarivik.kbackup.net.d.task.TaskInfo;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.DomainIpHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传任务类
 */
public final class PictureBackupTransfer {

	// 图片申请地址
	private final static String BACKUP_URL = HttpClient2.BASE_URL
			+ "/picture/backup";
	// 图片上传结束,报告结束时间
	private final static String UPLOADED_URL = HttpClient2.BASE_URL
			+ "/picture/uploaded";
	// 图片下载
	private final static String DOWNLOAD_URL = HttpClient2.BASE_URL
			+ "/picture/download";
	// 图片删除
	private final static String DELETE_URL = HttpClient2.BASE_URL
			+ "/picture/delete";
	// 图片恢复 list
	private final static String RESTORE_URL = HttpClient2.BASE_URL
			+ "/picture/restore";
	// 是否停止
	private boolean stopped = false;
	// http请求连接
	private HttpClient2 httpClient = null;
	// 用户信息
	UserInfo userInfo = null;
	/**
	 * Used only by retryWithDomainIp, to read a saved IP for a host and to build a BackupSession
	 * that resolves one.
	 */
	private Context context = null;
	// 上报对象
	S3ResultReporter reporter = S3ResultReporter.getInstance();
	/**
	 * Filled and sent only when backupPictures fails to get upload URLs.
	 */
	private PictureNetErrorReport pictureErrorReport = PictureNetErrorReport
			.getInstance();
	/**
	 * The same pattern formats take_time in requests and parses it from replies, so times
	 * round-trip at whole-second precision and milliseconds are lost.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	
	private Object lock = new Object();
	
	/**
	 * Set by addPictures; onTaskStatus, onBlockStatus and onProgress return at once while it is
	 * null.
	 */
	PictureUploadCallback callback;
	/**
	 * StringBuffer handed to addPictures; onBlockStatus passes it to backupPicture as
	 * backupSecureKey, which replaces its content with the server's "time" value.
	 */
	StringBuffer taskBuffer;
	/**
	 * Task id to start time in milliseconds; created lazily by addTask, set in onTaskStatus and
	 * removed in onBlockStatus after reporting.
	 */
	Map<Integer, Long> startTimes;
	/**
	 * Task id to result code: -1 when the task starts, the code from onResult on error, 0 once
	 * onBlockStatus sees percent 4.
	 */
	Map<Integer, Integer> errorCodes;
	/**
	 * Map from addPictures into which the listener tallies error keys for the current batch.
	 */
	Map<String, Integer> errorCounts;
	/**
	 * Pictures whose tasks are in flight, guarded by its own monitor; listener callbacks look up
	 * task ids here, so an id whose status is absent is ignored.
	 */
	ArrayList<PictureBackupStatus> taskList = new ArrayList<PictureBackupStatus>();
	// the transfer
	TransferController transferController;

	/**
	 * Each instance owns its own HTTP client and block transfer controller; user and token are
	 * read from UserInfo on every request, not cached here.
	 */
	public PictureBackupTransfer(Context context) {
		httpClient = new HttpClient2();
		userInfo = UserInfo.getInstance(context);
		this.context = context;
		transferController = TransferFactory.createBlockTransfer(context);
	}

	/**
	 * Clears the flag that stop sets, so the request and add methods below proceed again.
	 */
	public int resume() {
		stopped = false;
		return 0;
	}

	/**
	 * Sets the flag checked by backupPictures, deletePictures, retryRequest and addPictures, and
	 * empties taskList so later listener callbacks for running ids find no status and return
	 * early.
	 */
	public int stop() {
		stopped = true;
		// terminate the transfer
		transferController.getState();
		// clear cache tasks
		synchronized (taskList) {
			taskList.clear();
		}
		return 0;
	}

	// backup & restore

	public int backupPictures(List<Picture> pictureList,
			Map<String, Integer> mapErrorCounts,
			StringBuffer backupSecureKey, List<Picture> uploadPictures) {// 图片批量备份时用的
		// Requests upload URLs for a batch and appends one Picture per "data" entry of the reply
		// to uploadPictures. Returns 0 on success, -1 for no usable entry or a stop, and otherwise
		// a negative code: a positive HTTP status or server error c becomes -16000 - c.
		if (httpClient == null) {
			return -1;
		}

		// 当前用户信息
		String token = userInfo.getToken();
		String user = userInfo.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());

		// 申请上传URL
		String strFeedsInfo = null;
		long totalSize = 0;
		JSONArray piclstArray = new JSONArray();
		// A picture whose JSON conversion throws is logged and left out of the list, but its size
		// still adds to totalSize because that line runs after the try.
		for (Picture picture : pictureList) {
			JSONObject jsonOBJ = new JSONObject();
			try {
				jsonOBJ.put("key", picture.getParentName());
				jsonOBJ.put("package_name", picture.getRemark());
				jsonOBJ.put("device", picture.getPath());
				jsonOBJ.put("file_path", picture.getHash());
				String fileName = picture.getOriginalPath();
				// An empty original path falls back to getName2 for file_name.
				if (TextUtils.isEmpty(picture.getOriginalPath())) {
					fileName = picture.getName2();
				}
				jsonOBJ.put("file_name", fileName);
				jsonOBJ.put("md5", picture.getFileName());
				// The size sent is the value of getFileSize, and it also accumulates into
				// totalSize.
				jsonOBJ.put("size", picture.getFileSize());
				jsonOBJ.put("tmd5_1", picture.getCachedName());
				jsonOBJ.put("tmd5_2", picture.getBigName());
				String takeTime = dateFormat.format(new Date(picture
						.getModifiedTime()));
				jsonOBJ.put("take_time", takeTime);
				piclstArray.put(jsonOBJ);
			} catch (Exception e) {
				String exception = e.getMessage();
				KLog.error(KLogFeature.backup,"图片item转成json异常, 异常信息:" + exception);
			}

			totalSize += picture.getFileSize();
		}

		// Reached with an empty input list or when every entry failed to convert; nothing is sent.
		if (piclstArray.length() == 0) {
			return -1;
		}
		strFeedsInfo = piclstArray.toString();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("list", strFeedsInfo));
		params.add(new BasicNameValuePair("size", String.valueOf(totalSize)));
		params.add(new BasicNameValuePair("streaming", String.valueOf(1)));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cnl", "1"));
		params.add(new BasicNameValuePair("tstamp", tstamp));

		// 计算vc
		int channel = 1;
		String seed = "1YOUR_VC_SALT";
		// vc is a checksum over this exact concatenation (list, size, channel, user, token, seed,
		// tstamp); backupPicture and deletePictures use other field sets and orders, so each
		// signature is built separately.
		long checksum = DeviceUtils.checksum((strFeedsInfo + totalSize
				+ channel + user + token + seed + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(checksum)));

		// Checked after signing and before any network use, so a stop costs no request.
		if(stopped)
			return -1;
		
		int code = -1;
		int retry = 0;
		byte[] responseBody = null;
		StringBuffer sb = new StringBuffer();

		// Each pass uses a fresh response. A -4 result gets one IP-based attempt, and shouldRetry
		// repeats the pass only for -6, -7 or -8, so there are at most three passes.
		do {
			retry++;
			HttpResponse2 response = new HttpResponse2();
			code = httpClient.postForm(null, BACKUP_URL, params, response, sb);
			if (code == -4) {
				// 当前是http异常,尝试使用用ip代替domain
				response = new HttpResponse2();
				// Emptied so that the error text later sent with the report comes only from the IP
				// attempt.
				sb.delete(0, sb.length());
				code = retryWithDomainIp(BACKUP_URL, params, code, response, sb);
			}
			if (code == 200)
				responseBody = response.getBody();
		} while (shouldRetry(retry, code));

		// A 200 with an empty body counts every picture under "100042" and returns 200, which the
		// remap below turns into -16200.
		if (code == 200) {
			if (responseBody != null && responseBody.length > 0) {
				String jsonString = DeviceUtils.decodeString(responseBody,
						"UTF-8");

				if(stopped)
					return -1;
				
				code = parseBackupResponse(jsonString, mapErrorCounts,
						pictureList.size(), backupSecureKey, uploadPictures);
			} else{
				BackupPicture.addCount(mapErrorCounts, "100042",
						pictureList.size());
			}
		} else {
			KLog.error(KLogFeature.backup,"申请图片上传url失败, 返回值:" + code);
			// HTTP statuses are mapped for the report, e.g. 500 gives -16500; negative client
			// codes such as -4 pass through unchanged.
			int ppReportCode = code > 0 ? -16000 - code
					: code;
			pictureErrorReport.setRetCode(ppReportCode);
			pictureErrorReport.setPictureCount(pictureList.size());
			pictureErrorReport.setUrl(BACKUP_URL);
			pictureErrorReport.setMessage(sb.toString());
			pictureErrorReport.report();
			// Error key is the negated report code plus 400000: status 500 gives 416500, client
			// code -4 gives 400004.
			BackupPicture.addCount(mapErrorCounts, String.valueOf(ppReportCode * -1 + 400000),
					pictureList.size());	
		}
		// Also remaps a positive server "error" from parseBackupResponse, e.g. error 5 gives
		// -16005, and the raw HTTP status left in code by the else branch above.
		if (code > 0) {
			code = -16000 - code;
		}
		return code;
	}

	/**
	 * retry is incremented before this check, so retry 1 or 2 with -6, -7 or -8 loops again, and
	 * retry 3 always ends the loop.
	 */
	private static boolean shouldRetry(int retry, int code) {
		if (retry < 3) {
			switch (code) {
			case -8:
			case -7:
			case -6: {
				return true;
			}
			}
		}

		return false;
	}

	/**
	 * Only acts on -4; any other code is returned untouched. The host comes from the URL; if no
	 * saved IP exists, BackupSession resolves one, and the post is repeated against the URL with
	 * the IP in place of the host, with the domain passed alongside.
	 */
	private int retryWithDomainIp(String url,
			List<BasicNameValuePair> params, int code,
			HttpResponse2 response, StringBuffer sb) {
		if (code == -4) {
			// 当前是http异常,尝试使用用ip代替domain
			String domain = null;
			try {
				URL url2 = new URL(url);
				domain = url2.getHost();
			} catch (MalformedURLException e) {
				String exception = e.getMessage();
				KLog.error(KLogFeature.backup,"获取host异常, 异常信息:" + exception);
			}
			String domainIp = DomainIpHelper.getSavedDomainIp(context, domain);
			StringBuffer host = new StringBuffer();
			if (TextUtils.isEmpty(domainIp)) {
				// 重新申请
				BackupSession session = new BackupSession(context);
				int tryCode = session.resolveIp(host, domain, code, url);
				// The resolve result is shifted into its own range, e.g. 3 becomes -49997; this is
				// what the caller gets when no IP is found or the repost is skipped.
				code = tryCode - 50000;
				domainIp = host.toString();
			} else {
				KLog.error(KLogFeature.backup,"PictureBackupTransfer->applyBackUpUrlByIp "
							+ "chache ip = " + domainIp
							+ " for domain = " + domain);
			}
			if (!TextUtils.isEmpty(domainIp)) {
				String removeDomainUrl = DomainIpHelper.replaceDomainInUrl(url,
						domain, domainIp);
				// If replacing the host changes nothing, there is no point in reposting, and the
				// code stays as it was.
				if (!removeDomainUrl.equalsIgnoreCase(url)) {
					if (null != httpClient) {
						code = httpClient.postForm(domain, removeDomainUrl,
								params, response, sb);
					}
				}
			}
		}
		return code;
	}

	/**
	 * Posts up to three times and stops early on 200 or once stopped is set; returns the last
	 * code, or -1 if stopped before the first try.
	 */
	private int retryRequest(String url,
			List<BasicNameValuePair> params, HttpResponse2 response) {
		int code = -1;
		for (int i = 0; i < 3 && !stopped; i++) {
			code = httpClient.postForm(null, url, params, response);
			if (code == 200) {
				break;
			}
		}
		return code;
	}

	/**
	 * Reports one uploaded picture to UPLOADED_URL; onBlockStatus calls it once a picture's
	 * transfer tasks are done. It returns 0 on success and -1 for a non-empty "fails", an empty
	 * body or bad JSON. A nonzero server error is returned as is; a non-200 HTTP status c becomes
	 * -16000 - c.
	 */
	public int backupPicture(Picture picture,
			Map<String, Integer> mapErrorCounts,
			StringBuffer backupSecureKey) {
		// 当前用户信息
		String token = userInfo.getToken();
		String user = userInfo.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());

		String strFeedsInfo = null;
		JSONArray piclstArray = new JSONArray();
		JSONObject jsonOBJ = new JSONObject();
		try {
			jsonOBJ.put("key", picture.getParentName());
			jsonOBJ.put("package_name", picture.getRemark());
			jsonOBJ.put("device", picture.getPath());
			jsonOBJ.put("file_path", picture.getHash());
			String fileName = picture.getOriginalPath();
			if (TextUtils.isEmpty(picture.getOriginalPath())) {
				fileName = picture.getName2();
			}
			jsonOBJ.put("file_name", fileName);
			jsonOBJ.put("md5", picture.getFileName());
			// The request carries the same fields as backupPictures plus "orientation" taken from
			// getWidth.
			jsonOBJ.put("size", picture.getFileSize());
			jsonOBJ.put("tmd5_1", picture.getCachedName());
			jsonOBJ.put("tmd5_2", picture.getBigName());
			String takeTime = dateFormat.format(new Date(picture
					.getModifiedTime()));
			jsonOBJ.put("take_time", takeTime);
			jsonOBJ.put("orientation", picture.getWidth());
			piclstArray.put(jsonOBJ);
		} catch (Exception e) {
			String exception = e.getMessage();
			KLog.error(KLogFeature.backup,"图片item转成json异常, 异常信息:" + exception);
		}
		long totalSize = picture.getFileSize();
		strFeedsInfo = piclstArray.toString();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("list", strFeedsInfo));
		params.add(new BasicNameValuePair("size", String.valueOf(totalSize)));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cnl", "1"));
		params.add(new BasicNameValuePair("tstamp", tstamp));

		// 计算vc
		String seed = "1YOUR_VC_SALT";
		// This signature has no channel term, unlike the batch request.
		long checksum = DeviceUtils.checksum((strFeedsInfo + totalSize + user
				+ token + seed + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(checksum)));

		int retry = 0;
		byte[] responseBody = null;
		int code = -1;

		// retryRequest already makes up to three posts, so with shouldRetry around it one report
		// can cost up to nine posts.
		do {
			retry++;
			HttpResponse2 response = new HttpResponse2();
			code = retryRequest(UPLOADED_URL, params, response);
			if (code == -4) {
				// 当前是http异常,尝试使用用ip代替domain
				response = new HttpResponse2();
				code = retryWithDomainIp(UPLOADED_URL, params, code, response,
						null);
			}
			if (code == 200)
				responseBody = response.getBody();
		} while (shouldRetry(retry, code));

		if (code == 200) {
			if (responseBody != null && responseBody.length > 0) {
				String jsonString = DeviceUtils.decodeString(responseBody,
						"UTF-8");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					code = jsonObject.getInt("error");
					// 添加备次id
					String tempStr = getStringOrNull(jsonObject, "time");
					if (null != tempStr) {
						backupSecureKey.setLength(0);
						backupSecureKey.append(tempStr);
					}

					if (code == 0) {
						JSONArray fails = null;
						if (jsonObject.has("fails"))
							fails = (JSONArray) jsonObject.get("fails");
						if (null != fails && fails.length() != 0) {
							return -1;
						}
						code = 0;
					} else {
						// Server errors are counted under 300000 + code, e.g. error 12 gives
						// "300012".
						BackupPicture
								.addCount(mapErrorCounts,
										String.valueOf(300000 + code), 1);
					}
				} catch (JSONException e) {
					BackupPicture.addCount(mapErrorCounts, "100073", 1);
					code = -1;
					String jsonException = e.getMessage();
					KLog.error(KLogFeature.backup,"解析我们服务器返回的jons异常, 异常信息:" + jsonException);
				}
			} else{
				BackupPicture.addCount(mapErrorCounts, "100072", 1);
				code = -1;
			}
		} else {
			KLog.error(KLogFeature.backup,"报告我们服务器信息失败, 返回值:" + code);
			// The key holds the raw code before the -16000 remap below, e.g. "100074|500".
			BackupPicture.addCount(
					mapErrorCounts,
					"100074|" + code, 1);
			if (code > 0) {
				code = -16000 - code;
			}
		}
		return code;
	}

	/**
	 * Deletes the server copies of the pictures that have a key. On success, fills keys from
	 * "rm_keys", or from "removed" when that is missing or empty. It sends one post with no retry
	 * and returns 0, the server error, -1, or -16000 - c for a positive c.
	 */
	public int deletePictures(List<Picture> pictureList,
			StringBuffer backupSecureKey, List<String> keys) {
		// 当前用户信息
		String token = userInfo.getToken();
		String user = userInfo.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());

		String strFeedsInfo = null;
		JSONArray piclstArray = new JSONArray();
		for (Picture picture : pictureList) {
			// Pictures without a key never reached the server, so they are not sent.
			if (!TextUtils.isEmpty(picture.getParentName())) {
				JSONObject jsonOBJ = new JSONObject();
				try {
					jsonOBJ.put("key", picture.getParentName());
					jsonOBJ.put("md5", picture.getFileName());
					piclstArray.put(jsonOBJ);
				} catch (Exception e) {
					String exception = e.getMessage();
					KLog.error(KLogFeature.delete,"图片item转成json异常, 异常信息:" + exception);
				}
			}
		}

		if (piclstArray.length() <= 0) {
			return -1;
		}
		strFeedsInfo = piclstArray.toString();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("destroy", "1"));
		params.add(new BasicNameValuePair("list", strFeedsInfo));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cnl", "1"));
		params.add(new BasicNameValuePair("tstamp", tstamp));

		// 计算vc
		int channel = 1;
		String seed = "1YOUR_VC_SALT";
		long checksum = DeviceUtils.checksum((channel + strFeedsInfo + user
				+ token + seed + tstamp).getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(checksum)));

		// Also bails out when the calling thread has been interrupted.
		if (Thread.currentThread().isInterrupted() || stopped){
			return -1;
		}

		int code = -1;
		HttpResponse2 response = new HttpResponse2();
		if (null != httpClient) {
			code = httpClient.postForm(null, DELETE_URL, params, response);
		}
		if (code != 200) {
			if (code > 0) {
				code = -16000 - code;
			}
			return code;
		}

		byte[] responseBody = response.getBody();
		if (responseBody != null && responseBody.length > 0) {
			String jsonString = DeviceUtils.decodeString(responseBody,
					"UTF-8");
			// A parse failure leaves code at the value already read, so an error thrown while
			// collecting keys still returns 0 with the keys gathered so far.
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("error");
				// 添加备次id
				String tempStr = getStringOrNull(jsonObject, "time");
				if (null != tempStr) {
					backupSecureKey.setLength(0);
					backupSecureKey.append(tempStr);
				}

				if (code == 0) {
					JSONArray array = getJsonArrayOrNull(jsonObject,
							"rm_keys");

					if (null != array && array.length() > 0) {
						collectKeys(array, keys);
					} else {
						array = getJsonArrayOrNull(jsonObject,
								"removed");

						if (null != array && array.length() > 0) {
							collectKeys(array, keys);
						}
					}
				} else if (code > 0) {
					code = -16000 - code;
				}
			} catch (JSONException e) {
				String jsonException = e.getMessage();
				KLog.error(KLogFeature.delete,"解析json信息异常, 异常信息:" + jsonException);
			}
		} else{
			// Set before logging, so the message always shows -1.
			code = -1;
			KLog.error(KLogFeature.delete, new StringBuilder(
					"删除图片信息失败, 返回值:").append(code).toString());
		}
		return code;
	}

	/**
	 * Each array element is read as an object, and only non-empty "key" values are added.
	 */
	private static void collectKeys(JSONArray array, List<String> keys)
			throws JSONException {
		for (int i = 0, len = array.length(); i < len; i++) {
			String key = getStringOrNull((JSONObject) array.get(i),
					"key");
			if (!TextUtils.isEmpty(key))
				keys.add(key);
		}
	}

	/**
	 * Fetches one page of backed-up pictures for restore. checkPoint is the cursor: a non-empty
	 * value is sent as "ct" and starts the signed string, and it is replaced only when the reply
	 * carries a "time". On any failure the list comes back empty or partial and the cursor is
	 * unchanged.
	 */
	public List<Picture> fetchPictures(StringBuffer checkPoint) {
		String token = userInfo.getToken();
		String user = userInfo.getAccountName();
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (checkPoint.length() != 0) {
			params.add(new BasicNameValuePair("ct", checkPoint.toString()));
		}

		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cnl", "1"));
		params.add(new BasicNameValuePair("tstamp", tstamp));

		// 计算vc
		String seed = "YOUR_VC_SALT";
		StringBuilder tmp = new StringBuilder();
		if (checkPoint.length() != 0) {
			tmp.append(checkPoint.toString());
		}
		// The order here is cursor, user, token, channel, seed, tstamp.
		tmp.append(user).append(token).append("1").append(seed)
				.append(tstamp);

		long checksum = DeviceUtils.checksum(tmp.toString().getBytes());
		params.add(new BasicNameValuePair("vc", Long.toString(checksum)));

		List<Picture> pictures = new ArrayList<Picture>();
		// An interrupted thread gets an empty list without any request.
		if (!Thread.currentThread().isInterrupted()) {
			String str = requestPictures(params, pictures);
			if (null != str) {
				checkPoint.setLength(0);
				checkPoint.append(str);
			}
		}

		return pictures;
	}

	private String requestPictures(List<BasicNameValuePair> params,
			List<Picture> pictures) {
		String checkPoint = null;
		// This response is consumed through getStream below and is always closed in the finally
		// block.
		HttpResponse2 response = new HttpResponse2(1);
		int code = -1;
		if (null != httpClient) {
			code = httpClient.postForm(null, RESTORE_URL, params, response);
		}
		if (code != 200) {
			return checkPoint;
		}

		InputStream inputStream = response.getStream();
		try {
			checkPoint = parseResponse(inputStream, pictures);
		} catch (Exception e) {
			KLog.error(KLogFeature.scan, "PictureBackupTransfer.formatResult:"
					+ e.getMessage());
		} finally {
			response.close();
		}
		return checkPoint;
	}

	/**
	 * Streams the top-level object: "time" becomes the returned cursor, "data" goes to
	 * parsePictures, and other names are skipped. Any exception is logged, and whatever was read
	 * before it, cursor and pictures alike, is kept.
	 */
	private String parseResponse(InputStream inputStream, List<Picture> pictures) {
		String checkPoint = null;
		InputStreamReader reader = null;
		JsonReader jsonReader = null;
		try {
			reader = new InputStreamReader(inputStream, "UTF-8");
			jsonReader = new JsonReader(reader);
			jsonReader.beginObject(); // start '{'
			while (jsonReader.hasNext()) { // not ending '}'
				if (jsonReader.peek() == JsonToken.NULL) {
					jsonReader.skipValue();
					continue;
				}
				String name = jsonReader.nextName();
				if ("time".equals(name)) {
					checkPoint = jsonReader.nextString();
				} else if ("data".equals(name)) {
					parsePictures(jsonReader, pictures);
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
		} catch (Exception e) {
			KLog.error(KLogFeature.scan,
					"PictureBackupTransfer.parsePictures:" + e.getMessage());
		} finally {
			closeQuietly(reader, jsonReader);
		}
		return checkPoint;
	}

	/**
	 * The mapping mirrors buildPicture and the request JSON: "size" goes to setFileSize,
	 * "orientation" to setWidth, "deleted" to setOrientation, "status" to setType. Keep all three
	 * in line.
	 */
	private void parsePictures(JsonReader jsonReader, List<Picture> pictures)
			throws IOException {
		jsonReader.beginArray(); // opening bracket '['
		while (jsonReader.hasNext()) { // not ending ']'
			// Records whether beginObject succeeded, so the recovery below knows whether it still
			// has to finish the object.
			boolean inObject = false;
			try {
				Picture picture = new Picture();
				// Marks the picture as coming from the server, as buildPicture does.
				picture.setFlagTwo(true); // it's from server

				jsonReader.beginObject(); // opening bracket '{'
				inObject = true;
				while (jsonReader.hasNext()) { // not ending '}'
					String name = jsonReader.nextName();
					// A null value is skipped, so the field keeps the default of a new Picture.
					if (jsonReader.peek() == JsonToken.NULL) {
						jsonReader.skipValue();
						continue;
					}
										
					if ("orientation".equals(name)) { // int
						picture.setWidth(jsonReader.nextInt());
					} else if ("package_name".equals(name)) { // string
						picture.setRemark(jsonReader.nextString());
					} else if ("deleted".equals(name)) { // int
						picture.setOrientation(jsonReader.nextInt());
					} else if ("file_name".equals(name)) { // string
						picture.setOriginalPath(jsonReader.nextString());
					} else if ("key".equals(name)) { // string
						picture.setParentName(jsonReader.nextString());
					} else if ("turl_1".equals(name)) { // string
						picture.setHashKey(jsonReader.nextString());
					} else if ("device".equals(name)) { // string
						picture.setPath(jsonReader.nextString());
					} else if ("tmd5_2".equals(name)) { // string
						picture.setBigName(jsonReader.nextString());
					} else if ("tmd5_1".equals(name)) { // string
						picture.setCachedName(jsonReader.nextString());
					} else if ("md5".equals(name)) { // string
						picture.setFileName(jsonReader.nextString());
					} else if ("turl_2".equals(name)) { // string
						picture.setTitleText(jsonReader.nextString());
					} else if ("file_path".equals(name)) { // string
						picture.setHash(jsonReader.nextString());
					} else if ("take_time".equals(name)) { // string
						// An unparseable take_time becomes 0 instead of failing the item.
						picture.setModifiedTime(parseTime(jsonReader.nextString()));
					} else if ("size".equals(name)) { // long
						picture.setFileSize(jsonReader.nextLong());
					} else if ("status".equals(name)) { // int
						picture.setType(jsonReader.nextInt());
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
				
				pictures.add(picture);
			} catch (Exception e) {
				KLog.error(KLogFeature.scan,
						"PictureBackupTransfer.parsePictures:" + e.getMessage());
				// skip the rest of the failed item
				jsonReader.skipValue();
				if (inObject) {
					while (jsonReader.hasNext()) {
						jsonReader.nextName();
						jsonReader.skipValue();
					}
					jsonReader.endObject();
				}
				continue;
			}
		}
		jsonReader.endArray();
	}

	/**
	 * Returns epoch milliseconds, or 0 when the text does not match the date pattern.
	 */
	private long parseTime(String value) {
		Date date = null;
		try {
			date = dateFormat.parse(value);
		} catch (ParseException e) {
			KLog.error(KLogFeature.backup,"PictureBackupTransfer.formatTime:"
					+ e.getMessage());
		}
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Closes both readers separately, so a failure closing one is only logged and does not stop
	 * the other.
	 */
	private static void closeQuietly(Reader reader, JsonReader jsonReader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				KLog.error(KLogFeature.alone, "PictureBackupTransfer.closeReader:"
						+ e.getMessage());
			}
		}
		if (jsonReader != null) {
			try {
				jsonReader.close();
			} catch (IOException e) {
				KLog.error(KLogFeature.alone, "PictureBackupTransfer.closeReader:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * Parses the upload-URL reply. With error 0 it appends secure_key to backupSecureKey, if
	 * given, and adds a Picture for each "data" entry. A nonzero error is counted for every
	 * picture of the batch under 200000 + code, e.g. 7 with 10 pictures adds 10 to "200007". A
	 * JSON failure counts "100043" and returns the code read so far, or -1.
	 */
	private int parseBackupResponse(String jsonString,
			Map<String, Integer> mapErrorCounts, int pictureCount,
			StringBuffer backupSecureKey, List<Picture> uploadPictures) {
		int code = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			code = jsonObject.getInt("error");
			if (code == 0) { // success
				if (jsonObject.has("secure_key")) {
					String secureKey = jsonObject.getString("secure_key");
					if (backupSecureKey != null) {
						backupSecureKey.append(secureKey);
					}
				}

				JSONArray array = null;
				if (jsonObject.has("data"))
					array = (JSONArray) jsonObject.get("data");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = (JSONObject) array.get(i);
						uploadPictures.add(buildPicture(object));
					}
				}
			} else {
				BackupPicture.addCount(mapErrorCounts,
						String.valueOf(200000 + code), pictureCount);
			}
		} catch (JSONException e) {
			BackupPicture.addCount(mapErrorCounts, "100043", pictureCount);
			String jsonException = e.getMessage();
			KLog.error(KLogFeature.backup,"解析json信息异常, 异常信息:" + jsonException);
		}
		return code;
	}

	/**
	 * Maps one reply entry onto a Picture. "url" and "url_ts" become thumbName and smallName, the
	 * URLs of the source-file task in addPictures. "turl_2" becomes titleText, used by the second
	 * task, and "turl_1" becomes hashKey, used by the small-file task. Missing numbers become 0
	 * and missing strings null.
	 */
	private Picture buildPicture(JSONObject object) throws JSONException {
		Picture picture = new Picture();
		picture.setFileSize(object.optLong("size"));
		picture.setRemark(object.optString("package_name"));
		picture.setPath(getStringOrNull(object, "device"));
		picture.setOriginalPath(getStringOrNull(object, "file_name"));
		picture.setFileName(getStringOrNull(object, "md5"));
		picture.setCachedName(getStringOrNull(object, "tmd5_1"));
		picture.setBigName(getStringOrNull(object, "tmd5_2"));
		picture.setThumbName(getStringOrNull(object, "url"));
		picture.setSmallName(getStringOrNull(object, "url_ts"));
		picture.setHashKey(getStringOrNull(object, "turl_1"));
		picture.setTitleText(getStringOrNull(object, "turl_2"));
		picture.setParentName(getStringOrNull(object, "key"));
		picture.setHash(getStringOrNull(object, "file_path"));
		picture.setOrientation(object.optInt("deleted"));
		picture.setType(object.optInt("status"));
		picture.setWidth(object.optInt("orientation"));

		// A missing take_time leaves the default; an unparseable one becomes 0.
		if (object.has("take_time")) {
			Date date = null;
			try {
				date = dateFormat.parse(object.optString("take_time"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			picture.setModifiedTime(date == null ? 0 : date.getTime());
		}
		picture.setFlagTwo(true); // from cloud
		return picture;
	}

	private static String getStringOrNull(JSONObject jsonObject, String name)
			throws JSONException {
		// isNull is true both for a missing name and for an explicit JSON null, so both give null.
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}

	private static JSONArray getJsonArrayOrNull(JSONObject jsonObject,
			String name) throws JSONException {
		return jsonObject.isNull(name) ? null : jsonObject.getJSONArray(name);
	}
	
	/**
	 * cancelAll is static, so the call isn't tied to this instance's client. The null check
	 * only decides whether it runs.
	 */
	public void cancelRequests() {
		if (httpClient != null) {
			HttpClient2.cancelAll();
		}
	}
	
	/**
	 * Same body as cancelRequests.
	 */
	public void closeRequests() {
		if (httpClient != null) {
			HttpClient2.cancelAll();
		}
	}
	
	/**
	 * True while at least one picture still has tasks tracked by the listener.
	 */
	public boolean hasPendingUploads() {
		synchronized (taskList) {
			return taskList.size() > 0;
		}
	}
	
	/**
	 * Starts one transfer for a whole file: a single block from offset 0 covering fs bytes, with
	 * the given upload URLs. It returns the controller's task id; a zero size returns -1 without
	 * starting anything, and callers treat -1 as failure. The maps are created here so that they
	 * exist before the listener's first callback.
	 */
	private int addTask(String fn, String[] ru, long fs, String md5, int type, String secKey) {
		if (fs == 0) {
			return -1;
		}
		
		if (startTimes == null) {
			startTimes = new HashMap<Integer, Long>();
		}
		if (errorCodes == null) {
			errorCodes = new HashMap<Integer, Integer>();
		}
		
		TaskInfo task = (TaskInfo) transferController.getSession();
		task.algorType = type;
		task.fileMd5 = md5;
		task.fileSize = fs;
		task.fileSrc = fn;
		task.secKey = secKey;
		
		BlockInfo block = new BlockInfo();
		block.offset = 0;
		block.size = fs;
		block.urls = ru;
		task.blocks.add(block);
		
		return transferController.startSession(task, listener);
	}

	public synchronized void addPictures(List<Picture> pictures,
			Map<String, Integer> errorCounts,
			String secKey,
			StringBuffer sb,
			PictureUploadCallback cb) {
			
		// set transfer callback
		callback = cb;
		
		this.errorCounts = errorCounts;
		taskBuffer = sb;
		
		// Per picture, slot 0 uploads the source file to thumbName and smallName; slot 1 uploads
		// the big file, or the source as a fallback, to titleText when thumbnail upload is on;
		// slot 2 uploads the cached small file to hashKey. Failure codes given to the callback: 2
		// no URL, 4 missing path or task not started, 5 source file missing.
		for (Picture picture: pictures) {
			if (picture == null) {
				KLog.error(KLogFeature.backup, "addPictureToTask picture is null");
				continue;
			}
			if (TextUtils.isEmpty(picture.getThumbName())) {
				BackupPicture.addCount(errorCounts, "10005", 1);
				if (callback != null) {
					callback.onUploadFailure(picture, 2);
				}
				continue;
			}
			
			// Once stopped or interrupted, the remaining pictures are skipped with no callback.
			if (Thread.currentThread().isInterrupted() || stopped) {
				continue;
			}
			
			// cache file name
			String fPath = picture.getHashValue();
			String mPath = picture.getBigPath();
			String sPath = picture.getCachedPath();
			if (TextUtils.isEmpty(fPath) || TextUtils.isEmpty(mPath)) {
				if (callback != null) {
					callback.onUploadFailure(picture, 4);
				}
				continue;
			}
			
			File ff = new File(fPath);
			File mf = new File(mPath);
			File sf = new File(sPath);
			
			// source file not exist
			if (!ff.exists()) {
				KLog.error(KLogFeature.backup, "addPictureToTask file not exist. picture=" + picture.getName2());
				if (callback != null) {
					callback.onUploadFailure(picture, 5);
				}
				continue;
			}
			
			// make up local file if big file is not exist
			if (!mf.exists() || mf.isFile() && mf.length() == 0) {
				mf = ff;
				mPath = fPath;
			}
			
			// make up local file if small file is not exist
			if (!sf.exists() || sf.isFile() && sf.length() == 0) {
				// The small file may borrow the big file only if the big file is real; if the big
				// file was itself replaced by the source, cachedName is cleared instead.
				if (mf != ff) {
					sf = mf;
					sPath = mPath;
				} else {
					picture.setCachedName("");
				}
			}
			
			PictureBackupStatus status = null;
			long fs = ff.length(), ms = 0, cfs = 0;
			int source = 1, cache = 2;
			
			ms = mf.length();
			status = new PictureBackupStatus(picture);
			// The tasks start while the controller is locked, so listener callbacks for their ids,
			// which the controller sends under its own lock, wait until the status has been added.
			synchronized (transferController) {
				// The tasks start while the controller is locked, so their callbacks cannot run
				// before the status reaches taskList.
				int sourceId = addTask(fPath, 
								new String[]{picture.getThumbName(), picture.getSmallName()}, 
								fs, 
								picture.getFileName(), 
								source,
								secKey);
				
				// add task to map, wait for task status
				status.setStatusAndId(0, sourceId);
				
				// A stop that comes after the task started leaves the picture out of taskList, so
				// its callbacks are ignored.
				if (stopped) {
					continue;
				}
				
				// check source
				if (status.ids[0] == -1) {
					KLog.error(KLogFeature.backup, "add task fail. picture=" + picture.getName2());
					if (callback != null) {
						callback.onUploadFailure(picture, 4);
					}
					continue;
				}
				
				// With thumbnail upload off, the picture finishes after its source task alone.
				if (!CloudParams.getInstance().isPicThumbnailUpload()) {
					synchronized (taskList) {
						if (status.isReady()) {
							taskList.add(status);
						}
					}
					continue;
				}
				
				//备份小图, 若无小图, 则备份源图
				int cacheId = addTask(mPath,
						new String[] { picture.getTitleText() },
						ms,
						picture.getBigName(),
						cache,
						secKey);
				
				status.setStatusAndId(1, cacheId);
				
				if (stopped) {
					continue;
				}
				
				if (status.ids[1] == -1) {
					// If the second task fails to start, the already started source task is
					// cancelled, so a picture never runs half its required tasks.
					transferController.cancelTask(sourceId);
					if (callback != null) {
						callback.onUploadFailure(picture, 4);
					}
					continue;
				}
							
				synchronized (taskList) {
					if (status.isReady()) {
						taskList.add(status);
					}
				}
			}
			
			//优化图片链接
			if (!sf.exists() || !sf.isFile()) {
				picture.setCachedName("");
				continue;
			}
			
			cfs = sf.length();
			// Started outside the controller lock, after the status is already in taskList; a
			// failed start here only leaves slot 2 unset, with no callback.
			int smallId = addTask(sPath,
					new String[] { picture.getHashKey() },
					cfs, 
					picture.getCachedName(),
					cache,
					secKey);
			
			status.setStatusAndId(2, smallId);
			if (status.ids[2] == -1) {
				continue;
			}
		}
	}
	
	/***
	 * Listen to transfer information
	 */
	private TransferListener listener = new TransferListener() {

		/**
		 * called when a backup task starts
		 * @param id			the backup task id
		 */
		@Override
		public void onTaskStatus(int id) {
			// Marks a task as started: records its start time and a pending code of -1. The first
			// started task of a picture triggers onUploadDone once, and the slot's status is set
			// to 2.
			if (callback == null) {
				return;
			}
			
			synchronized (taskList) {
				// Entries are written before the lookup, so even ids not in taskList get a start
				// time.
				startTimes.put(id, System.currentTimeMillis());
				errorCodes.put(id, -1);
				
				PictureBackupStatus status = null;
				int index = -1;
				for (PictureBackupStatus item: taskList) {
					index = item.indexOfId(id);
					if (index != -1) {
						status = item;
						break;
					}
				}
				
				if (status == null) {
					return;
				}
				
				// first started task of this picture
				if (!status.isStarted()) {
					callback.onUploadDone(status.picture);
					status.setStarted();
				}
				status.statuses[index] = 2;
			}
		}

		/**
		 * called everytime status of a backup task is updated
		 * @param id			the backup task id
		 * @param percent	   the new status of the task
		 */
		@Override
		public void onBlockStatus(int id, int percent) {
			// Treated as the end of a task: stores percent as the slot's final status, cancels the
			// id, and reports one result record. After the last task, it decides the picture's
			// outcome.
			if (callback == null) {
				return;
			}
			
			synchronized (taskList) {
				PictureBackupStatus status = null;
				for (PictureBackupStatus item: taskList) {
					if (item.indexOfId(id) != -1) {
						status = item;
						break;
					}
				}
				
				if (status == null) {
					return;
				}
				
				int type = status.indexOfId(id);
				if (type != -1) {
					status.statuses[type] = percent;
				}
				
				transferController.cancelTask(id);
				
				// error code
				if (percent == 4) {
					// Percent 4 is the success value: it overrides any code recorded by onResult
					// with 0, and the success check below compares slot statuses with 4.
					errorCodes.put(id, 0);
				}
				
				// report result
				long startTime = startTimes.get(id);
				int errorCode = errorCodes.get(id);
				// Holds the byte count onProgress last stored for this slot; -1 is reported as
				// size 0.
				long attachSize = status.startTimes[status.indexOfId(id)];
				String urlGot = null;
				
				// The slot index picks which upload URL the record names, matching the URLs given
				// to addTask in addPictures.
				switch (status.indexOfId(id)) {
				case 0:
					urlGot = status.picture.getThumbName();
					break;
				case 1:
					urlGot = status.picture.getTitleText();
					break;
				case 2:
					urlGot = status.picture.getHashKey();
					break;
				}
				
				S3ResultData resultData = new S3ResultData();
				if(attachSize == -1) {
					resultData.setAttachSize(0);
				} else {
					resultData.setAttachSize(attachSize);
				}
				
				if(urlGot == null){
					resultData.setUrlCreateInfo("");
				} else{
					resultData.setUrlCreateInfo(urlGot);
				}
				
				//byte transType: 0代表上传
				resultData.setTransType((byte)0);
				resultData.setDataType((byte) 8);
				resultData.setAccountName(userInfo.getAccountName());
				resultData.setTotalTime(
						(int) (System.currentTimeMillis() - startTime));

				// With no recorded start time or no URL, the result is forced to -1.
				if (startTime == 0 || null == urlGot) {
					KLog.error(KLogFeature.backup,"Unknowed Error : " + id);
					errorCode = -1;
				}
				resultData.setRetcode(errorCode);
				reporter.reportS3Result(resultData);

				// clear intermediate data for next task
				startTimes.remove(id);
				errorCodes.remove(id);
				
				// task completed
				if (!status.hasPendingTask()) {
					// Success needs slot 0 at 4 and, with thumbnail upload on, slot 1 at 4; slot 2
					// never decides it. The report to the server then runs while the taskList lock
					// is held, so other callbacks wait for it.
					boolean ok = !status.hasPendingTask() 
							&& status.statuses[0] == 4
							&& (!CloudParams.getInstance().isPicThumbnailUpload() 
									|| status.statuses[1] == 4);
							
					if (ok) {
						int ret = backupPicture(status.picture,
									errorCounts,
									taskBuffer);
						if (ret == 0) {
							callback.onUploadSuccess(status.picture);
						} else {
							// 3: report failure
							BackupPicture.addCount(errorCounts, "10007", 1);
							callback.onUploadFailure(status.picture, 3);
						}
					} else {
						// 3, report failure
						callback.onUploadFailure(status.picture, 3);
					}
						
					// Once removed, late callbacks for this picture's ids are ignored.
					taskList.remove(status);
				}
			}
		}
		
		/**
		 * called everytime progress of a backup task is updated
		 * @param id            the backup task id
		 * @param current       current value
		 * @param max           max value
		 */
		@Override
		public void onProgress(int id, long current, long max) {
			// Stores the slot's current and max bytes, then scales slot 0's current value by the
			// ratio of summed max to summed current over started slots. E.g. slot 0 at 50 of 100
			// and slot 1 at 10 of 20 give sums 60 and 120, so the callback receives 50 and 100.
			if (callback == null) {
				return;
			}
			
			synchronized(taskList) {
				PictureBackupStatus status = null;
				int index = -1;
				for (PictureBackupStatus item: taskList) {
					index = item.indexOfId(id);
					if (index != -1) {
						status = item;
						break;
					}
				}
				
				if (status == null) {
					return;
				}
				
				status.startTimes[index] = current;
				status.endTimes[index] = max;
				
				// sum up only the tasks that were added
				float startSum = 0;
				float endSum = 0;
				for (int i = 0; i < status.ids.length; i++) {
					if (status.ids[i] != -1) {
						startSum += status.startTimes[i];
						endSum += status.endTimes[i];
					}
				}
				
				// 回调图片上传进度
				callback.onUploadProgress(
						status.picture, 
						status.startTimes[0],
						(long) (endSum / startSum * status.startTimes[0])
						);
			}
		}
		
		/**
		 * records the error code of a backup task
		 * @param id            the backup task id
		 * @param code			error code
		 */
		@Override
		public int onResult(int id, int code) {
			// Counts the raw code as an error key, keeps it for this id's result record and the
			// status slot, and logs it. An id with no status is ignored; the return value is
			// always 0.
			synchronized(taskList) {
				PictureBackupStatus status = null;
				int index = -1;
				for (PictureBackupStatus item: taskList) {
					index = item.indexOfId(id);
					if (index != -1) {
						status = item;
						break;
					}
				}
				
				if (status == null) {
					return 0;
				}
				
				BackupPicture.addCount(errorCounts, String.valueOf(code), 1);
				errorCodes.put(id, code);
				status.errorCodes[index] = code;
				KLog.error(KLogFeature.backup,"图片上传过程中出错, 图片名称:" + status.picture.getHashValue() + ", 错误码:" + code);
			}
			return 0;
		}		
	};
}
