/*
 * Serves the IUserInfo AIDL interface by forwarding each call to collaborators taken from the
 * KBackupEngine2 singleton in the constructor. Space, service and login state go to the
 * CloudTransferEngine, and account calls go to the IUserManager. Key and stored-account calls go
 * to the AccountSession, and avatars go to the AvatarUploader. changePassword, updateUserInfo,
 * logout and updateSubscription first read the stored user name and token from the AccountStore
 * singleton. login and loginWithAccessToken write the session back to that store. Only checkUser
 * contacts the server directly, signing a form request and mapping the HTTP and JSON outcome into
 * an int array.
 */
package com.drarivik.kbackup.engine;

import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.StatsReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.account.AccountSession;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.DeviceCoverInfo;
import com.drarivik.kbackup.aidl.IUserInfo;
import com.drarivik.kbackup.avatar.AvatarUploader;
import com.drarivik.kbackup.define.DefineConstants;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.ResponseBuffer;
import com.drarivik.kbackup.net.http.HttpRequester;
import com.drarivik.kbackup.utils.StringHelper;
import com.drarivik.user.core.UserCoreConfig;
import com.drarivik.user.core.net.data.SubscriptionInfo;
import com.drarivik.user.core.net.data.UserSession;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.core.sdk.usermanager.IUserManager;
import com.drarivik.user.core.util.codec.CodecUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KUserInfoManager extends IUserInfo.Stub {
	private static final String checkUserUrl = HttpRequester.baseUrl + "/check_user";
	private CloudTransferEngine cloudEngine = null;
	private AccountSession accountSession = null;
	private IUserManager userManager = null;
	private AvatarUploader avatarUploader = null;
	private HttpRequester httpClient = null;

	/**
	 * Collaborators are captured once, so the engine must already hold them when this binder is
	 * built; a null captured here is never refreshed.
	 */
	public KUserInfoManager() {
		cloudEngine = KBackupEngine2.getInstance().getCloudTransferEngine();
		accountSession = KBackupEngine2.getInstance().getAccountSession();
		userManager = KBackupEngine2.getInstance().getUserManager();
		avatarUploader = KBackupEngine2.getInstance().getAvatarUploader();
		httpClient = new HttpRequester();
	}

	/**
	 * Always returns 0. Free space is total minus used, computed before total is clamped at 0,
	 * then clamped to 0..total: total 100 with used 120 gives free 0, and total 100 with used -50
	 * gives 150, cut to 100.
	 */
	@Override
	public int getCloudSpaceInfo(final CloudSpaceInfo spaceInfo)
			throws RemoteException {
		long totalSpace = cloudEngine.getTotalSpace();
		long freeSpace = totalSpace - cloudEngine.getUsedSpace();

		if (totalSpace < 0L) {
			totalSpace = 0L;
		}
		if (freeSpace < 0L) {
			freeSpace = 0L;
		} else if (freeSpace > totalSpace) {
			freeSpace = totalSpace;
		}
		spaceInfo.setTotalSpace(totalSpace);
		spaceInfo.setFreeSpace(freeSpace);

		return 0;
	}

	/**
	 * Always returns 0; whether the refresh has finished is reported separately by isSpaceUpdated.
	 */
	@Override
	public int requestSpaceUpdate()
	{
		cloudEngine.requestSpaceUpdate();
		return 0;
	}

	@Override
	public boolean isSpaceUpdated()
	{
		return cloudEngine.isSpaceUpdated();
	}

	@Override
	public int queryServiceState() throws RemoteException
	{
		return cloudEngine.queryServiceState();
	}

	@Override
	public boolean isServiceStateReady()
	{
		return cloudEngine.isServiceStateReady();
	}

	@Override
	public int getServiceState() throws RemoteException
	{
		return cloudEngine.getServiceState();
	}

	@Override
	public int getUserStatus() throws RemoteException {
		return cloudEngine.getUserStatus();
	}



	/**
	 * The stored user name and token serve as the current credentials; the uuid argument is passed
	 * straight to the user manager.
	 */
	@Override
	public int changePassword(String uuid) throws RemoteException {
		AccountStore accountStore = AccountStore.getInstance(KBackupApplication.context);
		String user = accountStore.getUserName();
		String oldPassword = accountStore.getToken();
		return userManager.changePassword(user, oldPassword, uuid);
	}

	/**
	 * The stored UserSession is handed to the user manager and stored again afterwards when it is
	 * not null, so changes the call makes to that object are persisted; the result code is
	 * returned unchanged.
	 */
	@Override
	public int login(String user, String pwd, String uuid)
			throws RemoteException {

		AccountStore accountStore = AccountStore.getInstance(KBackupApplication.context);
		UserSession session = accountStore.getUserSession();
		int resultCode = userManager.login(user, pwd, session);

		if (session != null) {
			AccountStore.getInstance(KBackupApplication.context).setUserSession(session);
		}

		return resultCode;
	}

	@Override
	public int updateUserInfo(String uuid) throws RemoteException {
        AccountStore accountStore = AccountStore.getInstance(KBackupApplication.context);
        String userName = accountStore.getUserName();
		String userToken = accountStore.getToken();
        return userManager.updateUserInfo(userName, userToken, uuid);
	}


	@Override
	public int logout() throws RemoteException {
        AccountStore accountStore = AccountStore.getInstance(KBackupApplication.context);
        String userName = accountStore.getUserName();
        String userToken = accountStore.getToken();
        return userManager.logout(userName, userToken);
	}

	@Override
	public int getLoginState() throws RemoteException {
		return cloudEngine.getLoginState();
	}

	/**
	 * The action name is set first, and the milliseconds spent in userManager.register become the
	 * cost time; the code is then reported and returned unchanged.
	 */
	@Override
	public int register(String userMail, String accountToken, String checkSum)
			throws RemoteException {
		StatsReporter report = StatsReporter.getInstance();

		report.setAction("KUserInfoManager:regist");

		long startTime = System.currentTimeMillis();

		int ret = userManager.register(userMail, accountToken, checkSum);

		report.setResult(ret);
		report.setCostTime(System.currentTimeMillis() - startTime);
		report.report();

		return ret;
	}

	/**
	 * Same timing and reporting as register, except the clock starts before the reporter is
	 * fetched.
	 */
	@Override
	public int findPassword(String userIdentity) throws RemoteException {
		long startTime = System.currentTimeMillis();

		StatsReporter report = StatsReporter.getInstance();
		report.setAction("KUserInfoManager:findPassword");

		int ret = userManager.findPassword(userIdentity);

		report.setResult(ret);
		report.setCostTime(System.currentTimeMillis() - startTime);
		report.report();

		return ret;
	}

	@Override
	public int checkDefaultKey() {
		String rawPassword = DefineConstants.key;
		return cloudEngine.checkKey(rawPassword);
	}

	@Override
	public String getAccountName() throws RemoteException {
		return cloudEngine.getAccountName();
	}

	/**
	 * Prefers the brand known to the cloud engine and falls back to Build.BRAND when that is null;
	 * getDeviceModel below does the same with Build.MODEL.
	 */
	@Override
	public String getDeviceBrand() {
	    String brandForMTCS = Build.BRAND;
	    return (cloudEngine.getDeviceBrand() != null) ? cloudEngine.getDeviceBrand() : brandForMTCS;
	}

	@Override
	public String getDeviceModel() {
	    String modelForMTCS = Build.MODEL;
	    return (cloudEngine.getDeviceModel() != null) ? cloudEngine.getDeviceModel() : modelForMTCS;
	}

	@Override
	public String getVerificationKey(String secretKeyInServer, String oldVerificationKey,
			String uuid) {
		return accountSession.getVerificationKey(secretKeyInServer, oldVerificationKey, uuid);
	}

	@Override
	public void saveAccountInfo(String user, String password, String uuid,
			String extra) {
		accountSession.saveAccountInfo(user, password, uuid, extra);
	}

	@Override
	public Map<String, String> getAccountInfo(String userName, String password) {
		return accountSession.getAccountInfo(userName, password);
	}

	@Override
	public DeviceCoverInfo getDeviceCoverInfo() {
		return cloudEngine.getDeviceCoverInfo();
	}

	@Override
	public List<SSOLoginInfoItem> getSsoLoginInfoList() throws RemoteException {
		return userManager.getSsoLoginInfoList();
	}

	/**
	 * Returns {status, exist, exist_google}, where the last two are 1 when the server sets that
	 * flag and 0 otherwise. A blank address returns -31002 without sending any request.
	 */
	@Override
	public int[] checkUser(String emailString) throws RemoteException {
		int[] ret = { -31004, 0, 0 };
		if (StringHelper.isBlank(emailString)) {
			ret[0] = -31002;
			return ret;
		}

		// The same uuid and tstamp strings feed both vc and the form fields, while the sign key
		// enters only the checksum; getBytes uses the platform default charset.
		String uuid = CodecUtils.getUuid(KBackupApplication.context);
		String tstamp = Long.toString(System.currentTimeMillis());
		// Verification code: checksum over user, uuid, channel, key and timestamp
		String vc = Long.toString(CodecUtils.checksum((emailString + uuid + UserCoreConfig.channel
				+ UserCoreConfig.signKey + tstamp).getBytes()));

		List < BasicNameValuePair > params = new ArrayList < BasicNameValuePair > ();
		params.add(new BasicNameValuePair("user", emailString));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("cnl", UserCoreConfig.channel));
		params.add(new BasicNameValuePair("tstamp", tstamp));
		params.add(new BasicNameValuePair("vc", vc));

		ResponseBuffer resposeBuffer = new ResponseBuffer();
		int statusCode = httpClient.request(
				checkUserUrl, params, resposeBuffer);
		// Stays -1 when the request returns a status of 0 or below.
		int errorCode = -1;
		// A 200 with a body is parsed as JSON. An empty or missing body gives -31006, and bad JSON
		// or a missing error field gives -31007.
		if (statusCode == HttpStatus.SC_OK) {
			byte[] responseBuffer = resposeBuffer.getData();
			if (responseBuffer != null && responseBuffer.length != 0) {
				String jsonString = CodecUtils.decode(responseBuffer, "UTF-8");
				try {
					JSONObject jsonResponse = new JSONObject(jsonString);
					boolean insideUserFlag = false;
					boolean googleUserFlag = false;
					errorCode = jsonResponse.getInt("error");
					if (errorCode == 0) {
						insideUserFlag = jsonResponse.optBoolean("exist", false);
						googleUserFlag = jsonResponse.optBoolean("exist_google",
								false);
						ret[1] = insideUserFlag ? 1 : 0;
						ret[2] = googleUserFlag ? 1 : 0;
					} else {
						// Server errors are shifted by -31000, so error 5 becomes -31005.
						errorCode = -31000
								- errorCode;
					}
				} catch (JSONException e) {
					errorCode = -31007;
				}
			} else {
				errorCode = -31006;
			}
		} else if (statusCode > 0) {
			// Other positive HTTP statuses are shifted the same way, so 404 becomes -31404.
			errorCode = -31000 - statusCode;
		}

		ret[0] = errorCode;
		return ret;
	}

	/**
	 * Returns true for any user-manager result except -1; -28008 also marks the stored token as
	 * expired. Returns false without a request when the user manager is null or the stored name or
	 * token is empty.
	 */
	@Override
	public boolean updateSubscription() throws RemoteException {
		if (userManager != null)
		{
			AccountStore accountStore = AccountStore.getInstance(KBackupApplication.context);
			String uuid = accountStore.getUserName();
			String tk = accountStore.getToken();

			if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(tk))
			{
				SubscriptionInfo info  = new SubscriptionInfo();
				
				int resultCode = userManager.updateSubscription(uuid, tk, info);
				KLog.debug(KLog.KLogFeature.userother, "updateSubscription result = " + resultCode);
				
				if (resultCode != -1) {
					if (resultCode == -28008) {
						accountStore.setTokenExpired(true);
					}
					
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same session round trip as login.
	 */
	@Override
	public int loginWithAccessToken(String accessToken, String uuid) throws RemoteException
	{
		UserSession session = AccountStore.getInstance(KBackupApplication.context).getUserSession();

		int resultCode = userManager.loginWithAccessToken(accessToken, uuid, session);
		
		if (session != null) {
			AccountStore.getInstance(KBackupApplication.context).setUserSession(session);
		}

		return resultCode;
	}

	/**
	 * The session is not written back here. Only a result of 0 marks the account as third-party
	 * bound and records the uuid argument as the third-party id.
	 */
	@Override
    public int bindWithAccessToken(String accessToken, String uuid) throws RemoteException {
        UserSession session = AccountStore.getInstance(KBackupApplication.context).getUserSession();
        int resultCode = userManager.bindWithAccessToken(accessToken, uuid, session);
	    if (resultCode == 0) {
	        AccountStore.getInstance(KBackupApplication.context).setThirdPartyBound(true);
	        AccountStore.getInstance(KBackupApplication.context).setThirdPartyId(uuid);
	    }
		return resultCode;
    }
	
	@Override
	public int uploadAvatar(String bitmapData, String token, Uri bitmap)
			throws RemoteException {
		return avatarUploader.upload(bitmapData, token, bitmap);
	}
}
