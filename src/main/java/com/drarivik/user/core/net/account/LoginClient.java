/*
 * Signs users in to the cloud account service and manages the session credentials and passwords
 * that follow from sign-in. Password, Google and Facebook logins each send one form post whose
 * JSON reply is parsed into a UserInfo and copied into the caller's SessionInfo. SSO login first
 * logs in through AccountApi, swaps that result for a sid and token at the cmb_token endpoint,
 * then posts the token to the account login URL. The sid and token are kept in SdkPrefs; the set
 * and change password requests read the sid there, and fetchCmbToken or renewCmbToken refill it.
 * The request methods return an int that is 0 on success, with HTTP statuses other than 200
 * shifted into a negative band per operation, such as -10000 minus the status for password login.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.user.log.Log2;
import com.drarivik.user.core.error.code.CmaErrorMapper;
import com.drarivik.user.core.util.DeviceInfo;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.http.CloudHttpClient;

public final class LoginClient {
	/**
	 * Built once from CloudHttpClient's base URLs. These four endpoints are sent with postForm,
	 * while the cgi paths used further down go through ServerHost.withHost and postSigned.
	 * ACCOUNT_LOGIN_URL is the second step of SSO login.
	 */
	private static final String ACCOUNT_LOGIN_URL = CloudHttpClient.baseUrlV2
			+ "/account/login";
	/**
	 * Target of loginWithPassword.
	 */
	private static final String LOGIN_URL = CloudHttpClient.baseUrlV1 + "/login";
	/**
	 * Google and Facebook logins post the provider token to these callbacks.
	 */
	private static final String FACEBOOK_CALLBACK_URL = CloudHttpClient.baseUrlV1
			+ "/auth/facebook_oauth_callback";
	private static final String GOOGLE_CALLBACK_URL = CloudHttpClient.baseUrlV1
			+ "/auth/google_oauth_callback";

	/**
	 * All three are set once in the constructor. The context is also used to reach SdkPrefs, which
	 * holds the cma sid and token shared by the password and token methods.
	 */
	private Context context = null;
	private CloudHttpClient httpClient = null;
	/**
	 * Handles the first SSO login step and logout.
	 */
	private AccountApi ssoStore = null;

	/**
	 * Creates its own CloudHttpClient and AccountApi, so each LoginClient holds separate instances
	 * of both.
	 */
	public LoginClient(Context context) {
		this.context = context;
		this.httpClient = new CloudHttpClient();
		this.ssoStore = new AccountApi(this.context);
	}

	/**
	 * Parses the account login reply, where the status is the top-level error field and the user
	 * fields sit inside a data object. The status is stored as the UserInfo id before anything
	 * else, so a nonzero error returns with only the id set. A JSON failure anywhere, including a
	 * missing data object, overwrites the id with -1. Optional fields are set only when present
	 * and not JSON null, so absent ones keep the UserInfo defaults.
	 */
	private static UserInfo parseUserLogin(String text) {
		UserInfo userinfo = new UserInfo();

		try {
			JSONObject jsonRootObj = new JSONObject(text);

			// error
			int resultCode = jsonRootObj.getInt("error");
			userinfo.setId(resultCode);
			if (resultCode != 0) {
				return userinfo;
			}

			JSONObject jsonObj = jsonRootObj.getJSONObject("data");

			// user and token use optString, so a missing key gives an empty string rather than an
			// exception.
			String account = jsonObj.optString("user");
			String token = jsonObj.optString("token");
			userinfo.setPhoneNumber(account);
			userinfo.setSsoToken(token);

			if (!jsonObj.isNull("avatar_url"))
				userinfo.setAvatarUrl(jsonObj.optString("avatar_url", null));

			if (!jsonObj.isNull("nickname"))
				userinfo.setNickname(jsonObj.optString("nickname", null));

			if (!jsonObj.isNull("email"))
				userinfo.setEmail(jsonObj.optString("email", null));

			if (!jsonObj.isNull("email_validated"))
				userinfo.setEmailValidated(jsonObj.optInt("email_validated", 0));

			if (!jsonObj.isNull("quota"))
				userinfo.setQuota(jsonObj.optLong("quota"));

			if (!jsonObj.isNull("left_size"))
				userinfo.setLeftSize(jsonObj.optLong("left_size"));

			if (!jsonObj.isNull("secure_key"))
				userinfo.setSecureKey(jsonObj.optString("secure_key", null));

			// getBoolean throws on a value that is neither a boolean nor the text true or false.
			// That sends the whole parse to the catch and sets the id to -1.
			if (!jsonObj.isNull("is_new_user"))
				userinfo.setNewUser(jsonObj.getBoolean("is_new_user"));

			if (!jsonObj.isNull("is_mobile"))
				userinfo.setIsMobile(jsonObj.optString("is_mobile", null));

			if (!jsonObj.isNull("mobile"))
				userinfo.setMobile(jsonObj.optString("mobile", null));

			if (!jsonObj.isNull("has_pwd"))
				userinfo.setHasPwd(jsonObj.optString("has_pwd", null));

		} catch (JSONException e) {
			Log2.error("login", "e =" + e.getMessage());
			userinfo.setId(-1);
		}
		return userinfo;
	}

	/**
	 * Uses the same scheme as parseUserLogin, but every field is at the top level of the reply and
	 * the account is read from the account key. It also reads two extra fields, quota_changed and
	 * old_quota. The password, Google and Facebook logins use it.
	 */
	public static UserInfo parseLogin(String text) {
		UserInfo userinfo = new UserInfo();

		try {
			JSONObject jsonRootObj = new JSONObject(text);

			// error
			int resultCode = jsonRootObj.getInt("error");
			userinfo.setId(resultCode);
			if (resultCode != 0) {
				return userinfo;
			}

			// A missing token yields an empty string, while the account is set only when present.
			String token = jsonRootObj.optString("token");
			userinfo.setSsoToken(token);

			if (!jsonRootObj.isNull("account"))
				userinfo.setPhoneNumber(jsonRootObj.optString("account", null));

			if (!jsonRootObj.isNull("avatar_url"))
				userinfo.setAvatarUrl(jsonRootObj.optString("avatar_url", null));

			if (!jsonRootObj.isNull("nickname"))
				userinfo.setNickname(jsonRootObj.optString("nickname", null));

			if (!jsonRootObj.isNull("email"))
				userinfo.setEmail(jsonRootObj.optString("email", null));

			if (!jsonRootObj.isNull("email_validated"))
				userinfo.setEmailValidated(jsonRootObj.optInt("email_validated", 0));

			if (!jsonRootObj.isNull("quota"))
				userinfo.setQuota(jsonRootObj.optLong("quota"));

			if (!jsonRootObj.isNull("left_size"))
				userinfo.setLeftSize(jsonRootObj.optLong("left_size"));

			if (!jsonRootObj.isNull("secure_key"))
				userinfo.setSecureKey(jsonRootObj.optString("secure_key", null));

			if (!jsonRootObj.isNull("is_new_user"))
				userinfo.setNewUser(jsonRootObj.getBoolean("is_new_user"));

			// quota_changed goes through getBoolean like is_new_user, so a malformed value fails
			// the whole parse.
			if (!jsonRootObj.isNull("quota_changed"))
				userinfo.setQuotaChanged(jsonRootObj.getBoolean("quota_changed"));

			if (!jsonRootObj.isNull("old_quota"))
				userinfo.setOldQuota(jsonRootObj.optLong("old_quota"));

			if (!jsonRootObj.isNull("is_mobile"))
				userinfo.setIsMobile(jsonRootObj.optString("is_mobile", null));

			if (!jsonRootObj.isNull("mobile"))
				userinfo.setMobile(jsonRootObj.optString("mobile", null));

			if (!jsonRootObj.isNull("has_pwd"))
				userinfo.setHasPwd(jsonRootObj.optString("has_pwd", null));

		} catch (JSONException e) {
			Log2.error("login", "e =" + e.getMessage());
			userinfo.setId(-1);
		}
		return userinfo;
	}

	/**
	 * Parses the cmb_token reply into an AuthRecord. ret becomes the id, and success here is 1,
	 * not 0 as in the login parsers. sso_token is stored as the token, sid as the secret and
	 * expires_in as the type. Unlike the other parsers, the catch does not touch the id: a failure
	 * after ret was read keeps the parsed ret, and a failure before it keeps whatever id
	 * AuthRecord starts with.
	 */
	public static AuthRecord parseTokenResult(String text) {
		AuthRecord record = new AuthRecord();

		try {
			JSONObject jsonRootObj = new JSONObject(text);

			int resultCode = jsonRootObj.getInt("ret");
			record.setId(resultCode);
			if (resultCode != 1) {
				return record;
			}

			// The data fields are read only when ret is 1; any other ret returns with just the id.
			JSONObject jsonObj = jsonRootObj.getJSONObject("data");

			if (!jsonObj.isNull("sso_token")) {
				String ssotoken = jsonObj.getString("sso_token");
				record.setToken(ssotoken);
			}

			if (!jsonObj.isNull("sid")) {
				String sid = jsonObj.getString("sid");
				record.setSecret(sid);
			}

			if (!jsonObj.isNull("expires_in")) {
				int expires = jsonObj.getInt("expires_in");
				record.setType(expires);
			}

		} catch (JSONException e) {
			Log2.error("login", "e =" + e.getMessage());
		}

		return record;
	}

	/**
	 * Logs out through AccountApi with the given token and uid before the local cma session is
	 * cleared.
	 */
	public final void saveCredentials(String cmbToken, String uid) {
		this.ssoStore.logout(cmbToken, uid);
		// 清空cma_session

		SdkPrefs mSdkPrefs = SdkPrefs.getInstance(this.context);
		mSdkPrefs.clearCmaSession();
	}

	/**
	 * Requests a password reset by sending a signed post of the address and type 2 to the forget
	 * path. A ret of 1 maps to 0. Other ret values map to codes from -15001 to -15005, with -15003
	 * as the default. An HTTP status other than 200 becomes -15000 minus that status.
	 */
	public final int resetPasswordByAddress(String address) throws IOException {
		int resultCode = -1;
		int retCode = -1;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("address", address));
		pList.add(new BasicNameValuePair("type", "2"));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(ServerHost.withHost("https://proxy.example/1/cgi/forget"),
					pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");
					// cma
					try {
						JSONObject jsonRootObj = new JSONObject(repText);
						// If the body is not JSON, retCode stays -1 and falls into the default
						// -15003 below.
						retCode = jsonRootObj.getInt("ret");
					} catch (JSONException e) {
						Log2.error("login", "e =" + e.getMessage());
					}

					if (retCode == 1) {
						resultCode = 0;
					} else {
						Log2.error("login", "self cma resultCode = " + retCode);
						// This is the default for any unlisted ret, and the checks below override
						// it. For example, ret 12002 ends as -15004 and ret 4 stays -15003.
						resultCode = -15003;
						if (retCode == 12018 || retCode == 12008) {
							resultCode = -15001;
						}
						if (retCode == 65532) {
							resultCode = -15002;
						}
						if (retCode == 12000 || retCode == 12001
								|| retCode == 12002 || retCode == 12003) {
							resultCode = -15004;
						}
						if (retCode == 12009) {
							resultCode = -15005;
						}
					}
				} else {
					Log2.error("login", "self responseBody==null ");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);
				if (resultCode > 0) {
					// For example, HTTP 503 gives -15503. A zero or negative value from the client
					// is returned as is.
					resultCode = -15000 - resultCode;
				}
			}
		}

		return resultCode;
	}

	/**
	 * Changes the password using the cma sid in SdkPrefs, obtaining one first when none is stored.
	 * With no stored sid it needs sessionInfo to build the token request and returns -1 without
	 * it. A failed fetch returns the fetch code without trying the change. With a stored sid it
	 * tries the change directly; on -34005 it renews the token and retries once.
	 */
	public final int changePassword(String oldPwd, String newPwd,
			SessionInfo sessionInfo) {
		int resultCode = -1;

		SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
		String cmaSid = mSdkPrefs.getCmaSid();
		if (TextUtils.isEmpty(cmaSid)) {
			if (sessionInfo == null)
				return resultCode;

			// get cma token
			SSOLoginInfoItem userInfo = new SSOLoginInfoItem();
			// The session's token, user and result code fill the signature, user id and login type
			// that fetchCmbToken reads.
			userInfo.setSignature(sessionInfo.getToken());
			userInfo.setUserId(sessionInfo.getUser());
			userInfo.setLoginType(sessionInfo.getResultCode());

			resultCode = fetchCmbToken(userInfo);
			if (resultCode == 0) {
				// change pwd
				resultCode = changePasswordRequest(oldPwd, newPwd);
			}
		} else {
			// change pwd
			resultCode = changePasswordRequest(oldPwd, newPwd);
			// -34005 is what changePasswordRequest returns for HTTP 403. Without sessionInfo it is
			// returned to the caller as is.
			if (resultCode == -34005
					&& sessionInfo != null) {
				// renew cma token
				SSOLoginInfoItem info = new SSOLoginInfoItem();
				info.setSignature(sessionInfo.getToken());
				info.setUserId(sessionInfo.getUser());
				info.setLoginType(sessionInfo.getResultCode());

				// The renewal's code is discarded. The retry runs with whatever sid is stored at
				// that point, and its own result is what gets returned.
				renewCmbToken(info);
				// change pwd
				resultCode = changePasswordRequest(oldPwd, newPwd);
			}
		}

		return resultCode;
	}

	/**
	 * Posts the stored cma sid with an address and password to the setpwd path. A ret of 1 becomes
	 * 0, and other ret values go through CmaErrorMapper.mapPasswordError. HTTP 403 becomes -34005,
	 * which setPassword answers by renewing the token and retrying. Other HTTP statuses become
	 * -20000 minus the status, so 500 gives -20500.
	 */
	private int setPasswordRequest(String address, String pwd) {
		int resultCode = -1;
		int retCode = -1;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		// The sid is read at request time, so a renewal just before this call is picked up.
		String cmaSid = SdkPrefs.getInstance(context).getCmaSid();
		pList.add(new BasicNameValuePair("sid", cmaSid));
		pList.add(new BasicNameValuePair("address", address));
		pList.add(new BasicNameValuePair("password", pwd));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(ServerHost.withHost("https://proxy.example/1/cgi/setpwd"),
					pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");
					// cma
					try {
						JSONObject jsonRootObj = new JSONObject(repText);
						// A body that is not JSON leaves retCode at -1, which is then passed to
						// mapPasswordError.
						retCode = jsonRootObj.getInt("ret");
					} catch (JSONException e) {
						Log2.error("login", "e =" + e.getMessage());
					}

					if (retCode == 1) {
						resultCode = 0;
					} else {
						Log2.error("login", "self cma resultCode = " + retCode);
						resultCode = CmaErrorMapper.mapPasswordError(retCode);
					}
				} else {
					Log2.error("login", "self responseBody==null ");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);
				if (resultCode == 403) {
					resultCode = -34005;
				} else if (resultCode > 0)
					resultCode = -20000
							- resultCode;
			}
		}

		return resultCode;
	}

	/**
	 * Follows the same fetch-or-retry flow as changePassword, wrapped around setPasswordRequest.
	 * With no stored sid, the token is fetched first, which needs sessionInfo. With a stored sid,
	 * an HTTP 403 result triggers one renewal and one retry.
	 */
	public final int setPassword(String address, String pwd,
			SessionInfo sessionInfo) {
		int resultCode = -1;

		SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
		String cmaSid = mSdkPrefs.getCmaSid();
		if (TextUtils.isEmpty(cmaSid)) {
			if (sessionInfo == null)
				return resultCode;

			// get cma token
			SSOLoginInfoItem userInfo = new SSOLoginInfoItem();
			userInfo.setSignature(sessionInfo.getToken());
			userInfo.setUserId(sessionInfo.getUser());
			userInfo.setLoginType(sessionInfo.getResultCode());

			resultCode = fetchCmbToken(userInfo);
			if (resultCode == 0) {
				// set pwd
				resultCode = setPasswordRequest(address, pwd);
			}
		} else {
			// set pwd
			resultCode = setPasswordRequest(address, pwd);
			// The retry happens at most once, so a second -34005 is returned to the caller.
			if (resultCode == -34005
					&& sessionInfo != null) {
				// renew cma token
				SSOLoginInfoItem info = new SSOLoginInfoItem();
				info.setSignature(sessionInfo.getToken());
				info.setUserId(sessionInfo.getUser());
				info.setLoginType(sessionInfo.getResultCode());

				renewCmbToken(info);
				// set pwd
				resultCode = setPasswordRequest(address, pwd);
			}
		}

		return resultCode;
	}

	/**
	 * Posts the stored sid with the old and new passwords to the password path. Results are mapped
	 * exactly as in setPasswordRequest: 0 for ret 1, mapPasswordError for other ret values, -34005
	 * for HTTP 403, and -20000 minus any other positive status.
	 */
	private int changePasswordRequest(String oldPwd, String newPwd) {
		int resultCode = -1;
		int retCode = -1;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		final SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
		// The request is sent even if no sid is stored; only the public callers check for an empty
		// sid.
		String cmaSid = mSdkPrefs.getCmaSid();
		pList.add(new BasicNameValuePair("sid", cmaSid));
		pList.add(new BasicNameValuePair("old_pwd", oldPwd));
		pList.add(new BasicNameValuePair("new_pwd", newPwd));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(
					ServerHost.withHost("https://proxy.example/1/cgi/password"), pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");
					// cma
					try {
						JSONObject jsonRootObj = new JSONObject(repText);
						retCode = jsonRootObj.getInt("ret");
					} catch (JSONException e) {
						Log2.error("login", "e =" + e.getMessage());
					}

					// self
					if (retCode == 1) {
						resultCode = 0;
					} else {
						Log2.error("login", "self cma resultCode = " + retCode);
						resultCode = CmaErrorMapper.mapPasswordError(retCode);
					}
				} else {
					Log2.error("login", "self responseBody==null ");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);
				if (resultCode == 403) {
					resultCode = -34005;
				} else if (resultCode > 0)
					resultCode = -20000
							- resultCode;
			}
		}

		return resultCode;
	}

	// sso登录
	public final int loginWithSsoAccount(SSOLoginInfoItem userInfo,
			SessionInfo sessionInfo) throws IOException {
		// Runs SSO login in three steps. First, AccountApi.loginWithSso fills a temporary session.
		// Then its token is exchanged at cmb_token for a cma sid and token, which are stored in
		// SdkPrefs. Finally, that token is posted to ACCOUNT_LOGIN_URL and the reply is parsed by
		// parseUserLogin. Each step ends the flow on failure with its own codes: the loginWithSso
		// code as is, -29000 bands or mapCmaError for the exchange, and -32000 bands for the
		// account login.
		int resultCode = -1;

		SessionInfo tmp = new SessionInfo();
		resultCode = this.ssoStore.loginWithSso(userInfo, tmp);
		// A nonzero code from AccountApi is returned unchanged, before this class sends any
		// request.
		if (resultCode != 0) {
			return resultCode;
		}

		// The temporary session is copied into an SSOLoginInfoItem the same way changePassword
		// does it, so step 1 below sends the same fields as fetchCmbToken.
		SSOLoginInfoItem info = new SSOLoginInfoItem();
		info.setSignature(tmp.getToken());
		info.setUserId(tmp.getUser());
		info.setLoginType(tmp.getResultCode());

		// 1.get token
		resultCode = -1;
		String cmbTokenStr = info.getSignature();
		String uuid = MiscUtils.getDeviceIdPadded(context);
		String userid = info.getUserId();
		String cnl = AppConfig.appId;
		String pkg = AppConfig.appCode;
		// The millisecond timestamp is both sent and hashed, so both uses come from this single
		// call.
		String tstamp = Long.toString(System.currentTimeMillis());
		int loginType = info.getLoginType();
		// vc is a CRC32 over user, token, device id, channel, appCode and timestamp, in that
		// order. appCode goes into the checksum but is not sent as a field, and changing the order
		// or any part changes the value.
		String vc_Str = userid + cmbTokenStr + uuid + cnl + pkg + tstamp;
		// Masking with ~0L keeps all 64 bits, so the value is the CRC32 as returned.
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes()) & ~0L;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("cmb_token", cmbTokenStr));
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("user", userid));
		pList.add(new BasicNameValuePair("cnl", cnl));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(
					ServerHost.withHost("https://proxy.example/1/cgi/cmb_token"), pList, response);
			if (resultCode == 200) {
				byte[] responseBody = response.getBody();
				if (responseBody != null && responseBody.length > 0) {
					String repText = MiscUtils.bytesToString(responseBody, "UTF-8");
					// cma

					AuthRecord authRecord = parseTokenResult(repText);
					int statusCode = authRecord.getId();
					// Success here is ret 1 from parseTokenResult. The sid and token are written
					// before step 2, so they stay stored even if the account login below fails.
					if (statusCode == 1) {
						// sid,token存入SdkPrefs
						SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
						mSdkPrefs.setCmaSid(authRecord.getSecret());
						mSdkPrefs.setCmaToken(authRecord.getToken());
						mSdkPrefs.markCmaLoginTime();

						// 2.login
						resultCode = -1;
						String tokenStr = authRecord.getToken();
						// Step 2 identifies the device by its Android ID, sent as xid, while step
						// 1 used the padded device id as uuid.
						String deviceId = DeviceInfo.getAndroidId(context);
						String channel = AppConfig.appId;
						String packageName = AppConfig.appCode;
						String stamp = Long.toString(System.currentTimeMillis());
						// This vc covers token, device id, channel, appCode and timestamp, with no
						// user field.
						String vc = tokenStr + deviceId + channel + packageName
								+ stamp;
						long vc2_crc32 = MiscUtils.crc32(vc.getBytes()) & ~0L;

						UserInfo userInfoV = new UserInfo();
						userInfoV.setId(-1);

						List<BasicNameValuePair> postKeyPairs = new ArrayList<BasicNameValuePair>();
						postKeyPairs.add(new BasicNameValuePair("cma_token",
								tokenStr));
						postKeyPairs.add(new BasicNameValuePair("xid", deviceId));
						postKeyPairs.add(new BasicNameValuePair("cnl", channel));
						postKeyPairs.add(new BasicNameValuePair("tstamp", stamp));
						postKeyPairs.add(new BasicNameValuePair("vc", Long
								.toString(vc2_crc32)));

						String brand = Build.BRAND;
						String model = Build.MODEL;
						// Concatenating with an empty string turns a null brand, model, mcc or mnc
						// into the text null instead of passing null to the pair.
						postKeyPairs.add(new BasicNameValuePair("brand", ""
								+ brand));
						postKeyPairs.add(new BasicNameValuePair("model", ""
								+ model));
						postKeyPairs.add(new BasicNameValuePair("mcc", ""
								+ DeviceInfo.getMcc(context)));
						postKeyPairs.add(new BasicNameValuePair("mnc", ""
								+ DeviceInfo.getMnc(context)));

						// http
						if (this.httpClient != null) {
							HttpResponse2 response2 = new HttpResponse2();
							resultCode = this.httpClient.postForm(ACCOUNT_LOGIN_URL,
									postKeyPairs, response2);
							if (resultCode == 200) {
								byte[] responseBody2 = response2.getBody();
								if (responseBody2 != null
										&& responseBody2.length > 0) {
									String repText2 = MiscUtils.bytesToString(
											responseBody2, "UTF-8");
									userInfoV = parseUserLogin(repText2);
									resultCode = userInfoV.getId();
									if (resultCode != 0) {
										// For example, an error of 7 in the reply gives -32007,
										// and a JSON failure (id -1) gives -31999.
										resultCode = -32000 - resultCode;
										Log2.error("login",
												"self resultCode = "
														+ resultCode);
									}
								} else {
									Log2.error("login",
											"self responseBody==null ");
								}
							} else {
								Log2.error("login", "http resultCode = "
										+ resultCode);
								// For example, HTTP 401 on this step gives -32401.
								if (resultCode > 0)
									resultCode = -32000
											- resultCode;
							}
						}

						// The final code is written back into the UserInfo and read out again, so
						// the id and the returned value agree.
						userInfoV.setId(resultCode);
						resultCode = userInfoV.getId();
						if (resultCode == 0 && sessionInfo != null) {
							UserInfo mUserInfo = userInfoV;
							// The SSO user id is used as the phone number in place of the reply's
							// user field. The session is then filled with the login type taken
							// from step 0.
							mUserInfo.setPhoneNumber(userid);
							sessionInfo.applySsoInfo(mUserInfo, userid, null,
									loginType);
							// 配额变化只在一键登录的回复中（UserQuickLoginHandler 据此显示空间提示）
							sessionInfo.setQuotaChanged(tmp.isQuotaChanged());
							sessionInfo.setOldQuota(tmp.getOldQuota());
						}
					} else {
						Log2.error("login", "self cma resultCode = " + statusCode);
						// A failed exchange skips step 2 and leaves the stored sid and token as
						// they were.
						resultCode = CmaErrorMapper.mapCmaError(statusCode);
					}
				} else {
					Log2.error("login", "responseBody == null");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				// For example, HTTP 502 on the token exchange gives -29502. fetchCmbToken and
				// renewCmbToken use the same band.
				if (resultCode > 0)
					resultCode = -29000
							- resultCode;
			}
		}
		return resultCode;
	}

	// 获取cma_token,cma_sid
	public final int fetchCmbToken(SSOLoginInfoItem userInfo) {
		// Exchanges the SSO signature in userInfo for a cma sid and token, then stores them in
		// SdkPrefs together with the login time. It returns -1 for a null userInfo and 0 when ret
		// is 1. Other ret values give a mapCmaError code, and an HTTP status other than 200 gives
		// -29000 minus the status. changePassword and setPassword call it when no sid is stored
		// yet.
		int resultCode = -1;
		if (userInfo == null) {
			return resultCode;
		}

		String cmbTokenStr = userInfo.getSignature();
		String uuid = MiscUtils.getDeviceIdPadded(context);
		String userid = userInfo.getUserId();
		String cnl = AppConfig.appId;
		String pkg = AppConfig.appCode;
		String tstamp = Long.toString(System.currentTimeMillis());
		userInfo.getLoginType();
		String vc_Str = userid + cmbTokenStr + uuid + cnl + pkg + tstamp;
		// This is the same CRC32 check as in loginWithSsoAccount, over user, token, device id,
		// channel, appCode and timestamp.
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes()) & ~0L;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("cmb_token", cmbTokenStr));
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("user", userid));
		pList.add(new BasicNameValuePair("cnl", cnl));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(
					ServerHost.withHost("https://proxy.example/1/cgi/cmb_token"), pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");
					// cma

					AuthRecord authRecord = parseTokenResult(repText);
					int statusCode = authRecord.getId();
					if (statusCode == 1) {
						resultCode = 0;
						// sid,token存入SdkPrefs
						SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
						mSdkPrefs.setCmaSid(authRecord.getSecret());
						mSdkPrefs.setCmaToken(authRecord.getToken());
						mSdkPrefs.markCmaLoginTime();
					} else {
						Log2.error("login", "self cma resultCode = "
								+ statusCode);
						resultCode = CmaErrorMapper.mapCmaError(statusCode);
					}
				} else {
					Log2.error("login", "responseBody == null");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				if (resultCode > 0)
					resultCode = -29000
							- resultCode;
			}
		}

		return resultCode;
	}

	// 更新cma_token,cma_sid
	public final int renewCmbToken(SSOLoginInfoItem userInfo) {
		// Sends the same request as fetchCmbToken and handles the reply the same way, overwriting
		// the stored sid, token and login time on success. changePassword and setPassword call it
		// after an HTTP 403 when a sid was already stored.
		int resultCode = -1;
		if (userInfo == null) {
			return resultCode;
		}

		String cmbTokenStr = userInfo.getSignature();
		String uuid = MiscUtils.getDeviceIdPadded(context);
		String userid = userInfo.getUserId();
		String cnl = AppConfig.appId;
		String pkg = AppConfig.appCode;
		String tstamp = Long.toString(System.currentTimeMillis());
		String vc_Str = userid + cmbTokenStr + uuid + cnl + pkg + tstamp;
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes()) & ~0L;

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("cmb_token", cmbTokenStr));
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("user", userid));
		pList.add(new BasicNameValuePair("cnl", cnl));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postSigned(
					ServerHost.withHost("https://proxy.example/1/cgi/cmb_token"), pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");
					// cma

					AuthRecord authRecord = parseTokenResult(repText);
					int statusCode = authRecord.getId();
					if (statusCode == 1) {
						resultCode = 0;
						// sid,token存入SdkPrefs
						SdkPrefs mSdkPrefs = SdkPrefs.getInstance(context);
						mSdkPrefs.setCmaSid(authRecord.getSecret());
						mSdkPrefs.setCmaToken(authRecord.getToken());
						mSdkPrefs.markCmaLoginTime();
					} else {
						Log2.error("login", "self cma resultCode = "
								+ statusCode);
						resultCode = CmaErrorMapper.mapCmaError(statusCode);
					}
				} else {
					Log2.error("login", "responseBody == null");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				if (resultCode > 0)
					resultCode = -29000
							- resultCode;
			}
		}

		return resultCode;

	}

	/**
	 * Logs in with a Google token, posting it to the Google callback along with device id,
	 * channel, timestamp and a CRC32 check; the reply is parsed with parseLogin. On error 0, the
	 * session is filled with the given account and login type 1, and statusHolder receives the raw
	 * reply text. A nonzero error or non-200 status becomes -11000 minus that value: error 3 gives
	 * -11003, and an unparseable reply (id -1) gives -10999.
	 */
	public final int loginWithGoogleToken(SessionInfo sessionInfo,
			StatusHolder statusHolder, String account, String googleTokenStr)
			throws IOException {
		int resultCode = -1;
		UserInfo userinfo = new UserInfo();
		userinfo.setId(-1);

		String uuid = MiscUtils.getDeviceIdPadded(this.context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("token", googleTokenStr));
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("cnl", AppConfig.appId));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		// The checksum string is token, device id, channel, appCode and timestamp; appCode is
		// hashed but not posted.
		String vc_Str = googleTokenStr + uuid + AppConfig.appId
				+ AppConfig.appCode + tstamp;
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes());
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postForm(GOOGLE_CALLBACK_URL, pList, response);
			if (resultCode == 200) {
				Log2.debug("login", "http resultCode = " + resultCode);
				byte[] responseBody = response.getBody();
				if (responseBody != null && responseBody.length > 0) {
					String text = MiscUtils.bytesToString(responseBody, "UTF-8");

					userinfo = parseLogin(text);
					resultCode = userinfo.getId();
					if (resultCode == 0) {
						// sessionInfo and statusHolder are both optional, and passing null only
						// skips filling them.
						if (sessionInfo != null) {
							// 保存session信息
							sessionInfo.applySsoInfo(userinfo, account, null,
									1);
						}
						if (statusHolder != null) {
							statusHolder.setValue(text);
						}
					} else {
						resultCode = -11000
								- resultCode;
						Log2.error("login", "self resultCode = " + resultCode);
					}
				} else {
					Log2.error("login", "responseBogy == null");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				if (resultCode > 0)
					resultCode = -11000
							- resultCode;
			}
		}

		return resultCode;
	}

	/**
	 * Uses the same flow and -11000 band as loginWithGoogleToken but posts to the Facebook
	 * callback. The session gets login type 2 and a display name: the reply's nickname when it is
	 * non-empty, otherwise the email passed in.
	 */
	public final int loginWithFacebookToken(SessionInfo sessionInfo,
			StatusHolder statusHolder, String account, String facebookTokenStr,
			String email) throws IOException {
		int resultCode = -1;
		UserInfo userinfo = new UserInfo();
		userinfo.setId(-1);

		String uuid = MiscUtils.getDeviceIdPadded(this.context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("token", facebookTokenStr));
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("cnl", AppConfig.appId));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		String vc_Str = facebookTokenStr + uuid + AppConfig.appId
				+ AppConfig.appCode + tstamp;
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes());
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postForm(FACEBOOK_CALLBACK_URL, pList,
					response);
			if (resultCode == 200) {
				Log2.debug("login", "http resultCode = " + resultCode);
				byte[] responseBody = response.getBody();
				if (responseBody != null && responseBody.length > 0) {
					String text = MiscUtils.bytesToString(responseBody, "UTF-8");

					userinfo = parseLogin(text);
					resultCode = userinfo.getId();
					if (resultCode == 0) {
						Log2.debug("login", "self resultCode = " + resultCode);
						if (sessionInfo != null) {
							// 保存session信息

							sessionInfo.applySsoInfo(
									userinfo,
									account,
									!TextUtils.isEmpty(userinfo.getNickname()) ? userinfo
											.getNickname() : email,
									2);
						}
						if (statusHolder != null) {
							statusHolder.setValue(text);
						}

					} else {
						resultCode = -11000
								- resultCode;
						Log2.error("login", "self resultCode = " + resultCode);
					}
				} else {
					Log2.error("login", "responseBody==null");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				if (resultCode > 0)
					resultCode = -11000
							- resultCode;
			}
		}

		return resultCode;
	}

	/**
	 * Logs in with a user name and password, posting them to LOGIN_URL along with device id,
	 * channel, timestamp and a CRC32 check. The reply is parsed by parseLogin. On error 0, the
	 * session is filled with the user name and login type 6, and statusHolder gets the raw reply.
	 * Failures use the -10000 band, so HTTP 404 gives -10404 and reply error 2 gives -10002.
	 */
	public final int loginWithPassword(SessionInfo sessionInfo,
			StatusHolder statusHolder, String userName, String password)
			throws IOException {
		int resultCode = -1;
		UserInfo userinfo = new UserInfo();
		userinfo.setId(-1);

		String uuid = MiscUtils.getDeviceIdPadded(context);
		String tstamp = Long.toString(System.currentTimeMillis());

		List<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
		pList.add(new BasicNameValuePair("uuid", uuid));
		pList.add(new BasicNameValuePair("user", userName));
		pList.add(new BasicNameValuePair("pwd", password));
		pList.add(new BasicNameValuePair("cnl", AppConfig.appId));
		pList.add(new BasicNameValuePair("tstamp", tstamp));
		// This checksum includes the password, in the order device id, user, password, channel,
		// appCode, timestamp.
		String vc_Str = uuid + userName + password + AppConfig.appId
				+ AppConfig.appCode + tstamp;
		long vc_crc32 = MiscUtils.crc32(vc_Str.getBytes());
		pList.add(new BasicNameValuePair("vc", Long.toString(vc_crc32)));

		// http
		if (this.httpClient != null) {
			HttpResponse2 response = new HttpResponse2();
			resultCode = this.httpClient.postForm(LOGIN_URL, pList, response);
			if (resultCode == 200) {
				byte body[] = response.getBody();
				if (body != null && body.length > 0) {
					String repText = MiscUtils.bytesToString(body, "UTF-8");

					userinfo = parseLogin(repText);
					resultCode = userinfo.getId();
					if (resultCode == 0) {
						if (sessionInfo != null) {
							// 保存session信息

							sessionInfo.applySsoInfo(userinfo, userName, null,
									6);
						}
						if (statusHolder != null) {
							statusHolder.setValue(repText);
						}
					} else {
						resultCode = -10000
								- resultCode;
						Log2.error("login", "self resultCode = " + resultCode);
					}
				} else {
					Log2.error("login", "self responseBody==null ");
				}
			} else {
				Log2.error("login", "http resultCode = " + resultCode);

				if (resultCode > 0)
					resultCode = -10000
							- resultCode;
			}
		}

		return resultCode;
	}

}
