/*
 * Serves the remote user and account interface declared by UserInfoStub by passing each call on to
 * a collaborator. Storage and device queries go to the CloudTransferEngine. Account operations go
 * to the IUserManager, using the name and token read from the UserInfo singleton at call time.
 * Key/value settings go to the ConfigTable, and URI uploads go to the PictureUploader. All four
 * collaborators are taken from EngineServiceLocator in the constructor, so the locator must
 * already hold them when an instance is created. Only the account-existence check talks to the
 * server directly, through the instance's own HttpClient2, and most other methods return the
 * delegate's integer code unchanged.
 */
package com.drarivik.kbackup.engine;

import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.NetCallStatReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.DeviceCoverInfo;
import com.drarivik.kbackup.aidl.UserInfoStub;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.ConfigTable;
import com.drarivik.kbackup.define.DevicePhotoPaths;
import com.drarivik.kbackup.define.FacePhotoPath;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.upload.PictureUploader;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.core.net.account.AccountManager2;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatsRecord;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.core.sdk.usermanager.IUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudServiceImpl extends UserInfoStub {

	// 云引擎
	private CloudTransferEngine cloudEngine = null;

	// 配置存储
	private ConfigTable configStore = null;
	
	// 用户管理器
	private IUserManager userManager = null;
	
	// 文件上传器
	private PictureUploader uriUploader = null;

	// 用户检查接口
	private static final String checkUserUrl = HttpClient2.BASE_URL
			+ "/check_user";

	// http客户端
	private HttpClient2 httpClient = null;

	/**
	 * 构造函数
	 */
	public CloudServiceImpl() {
		// 获取云引擎
		cloudEngine = EngineServiceLocator.getInstance().getTransferEngine();

		// 获取配置存储
		configStore = EngineServiceLocator.getInstance().getFileHelper();
		
		// 获取用户管理器
		userManager = EngineServiceLocator.getInstance().getUserManager();
		
		// 获取文件上传器
		uriUploader = EngineServiceLocator.getInstance().getImageCache();

		// 创建http客户端
		httpClient = new HttpClient2();
	}

	@Override
	public int updateCloudSpace(CloudSpaceInfo spaceInfo)
			throws RemoteException {
		// Used space is derived as quota minus remaining space, and it is computed before the
		// quota is clamped; for example, a quota of 100 with 30 left gives 70 used.
		long availableSpace = cloudEngine.accountPrefs.getSpaceQuota();
		long usedSpace = availableSpace
				- cloudEngine.accountPrefs.getSpaceLeftSize();

		// A negative quota is reported as a total of 0.
		if (availableSpace < 0)
			availableSpace = 0;

		// Used space is kept within 0 to total: a quota of 100 with -20 left gives 120 used, which
		// is cut to 100, and a quota of -5 with 0 left gives -5 used, which becomes the clamped
		// total of 0.
		if (usedSpace > availableSpace || usedSpace < 0)
			usedSpace = availableSpace;

		spaceInfo.setUsedSpace(usedSpace);
		spaceInfo.setTotalSpace(availableSpace);
		// The figures reach the caller only through the two fields set on spaceInfo; the return
		// value is a constant 0.
		return 0;
	}

	@Override
	public int getTotalCount() {
		// Triggers an account sync on the engine and returns a fixed 0 whatever the sync does.
		this.cloudEngine.syncAccount();
		return 0;
	}

	/**
	 * 检查会话是否有效
	 */
	@Override
	public boolean isEnabled() {
		return cloudEngine.isSessionValid();
	}

	@Override
	public int getErrorCode() throws RemoteException {
		return cloudEngine.updateStorageQuota();
	}

	@Override
	public boolean isConnected() {
		return cloudEngine.isRecentlyUpdated();
	}

	@Override
	public int getStatus() throws RemoteException {
		return cloudEngine.accountPrefs.getSubs();
	}

	@Override
	public int getMode() throws RemoteException {
		// 重发验证邮件
		UserInfo userAccount = UserInfo.getInstance(KBackupApplication.mContext);
		String lang = BackupSettings.getInstance(KBackupApplication.mContext)
				.loadLocale(KBackupApplication.mContext).getLanguage();
		return userManager.validateEmail(userAccount.getAccountName(), userAccount.getToken(), lang);
	}

	@Override
	public int removeFile(String mid) throws RemoteException {
		// Credentials are read from the UserInfo singleton on every call rather than cached, so
		// they follow whichever account is currently saved there; mid is passed through as the
		// third argument.
		UserInfo userAccount = UserInfo.getInstance(KBackupApplication.mContext);
		String username = userAccount.getAccountName();
		String uid = userAccount.getToken();
		return userManager.changePassword(username,uid,mid);
	}

	@Override
	public int registerEntry(String mid, String name, String type)
			throws RemoteException {
		// The SessionInfo built from UserInfo is handed to updateAccount and, when it is not null,
		// saved back afterwards, so whatever state the call leaves in it is persisted.
		SessionInfo account = UserInfo.getInstance(KBackupApplication.mContext).toAccountInfo();
		int ret = userManager.updateAccount(mid, name, account);
		if (account != null) {
			UserInfo.getInstance(KBackupApplication.mContext).saveAccountInfo(account);
		}
		return ret;
	}

	@Override
	public int deleteItem(String mid) throws RemoteException {
		UserInfo userAccount = UserInfo.getInstance(KBackupApplication.mContext);
		String username = userAccount.getAccountName();
		String uid = userAccount.getToken();
		return userManager.resetPassword(username,uid,mid);
	}

	@Override
	public int getState() throws RemoteException {
		UserInfo userAccount = UserInfo.getInstance(KBackupApplication.mContext);
		String username = userAccount.getAccountName();
		String uid = userAccount.getToken();
		return userManager.unbindAccount(username, uid);
	}

	@Override
	public int getRetryCount() throws RemoteException {
		return cloudEngine.accountPrefs.getAccountType();
	}

	@Override
	public int deleteEntryInGroup(String a, String b, String c)
			throws RemoteException {    
		// update report
        NetCallStatReport report = NetCallStatReport.getInstance();
        // The report object from getInstance is filled in around the call: the function name
        // first, then the return code and the elapsed milliseconds, and then report() is invoked.
        report.setFunctionName("KUserInfoManager:regist");
        long startTime = System.currentTimeMillis();
		
		int result = userManager.checkAccount(a,b);
		
		// update report
        report.setRetCode(result);
        // Run time is the wall-clock milliseconds spent in checkAccount.
        report.setRunTime((System.currentTimeMillis() - startTime));
        report.report();
		
		return result;
	}

	@Override
	public int checkPath(String b) throws RemoteException {
		
		// Timing starts before the report is fetched, so the measured run time also covers
		// getInstance and setFunctionName.
		long startTime = System.currentTimeMillis();

		// update report
        NetCallStatReport report = NetCallStatReport.getInstance();
        report.setFunctionName("KUserInfoManager:findPassword");
		
		int result = userManager.queryLoginStatus(b);

		// update report
		report.setRetCode(result);
		report.setRunTime((System.currentTimeMillis() - startTime));
        report.report();
        
		return result;
	}

	@Override
	public int getQuota() {
		// Uploads the face photo stored at the fixed FacePhotoPath location and returns the
		// engine's result code.
		String path = FacePhotoPath.facePhotoPath;
		return cloudEngine.uploadUserFace2(path);
	}

	@Override
	public String getVersion() throws RemoteException {
		return cloudEngine.accountPrefs.getPreEmail();
	}

	/**
	 * 返回设备品牌，未设置时使用系统品牌
	 */
	@Override
	public String getDeviceId() {
		String defBrand = Build.BRAND;

		if (cloudEngine.getDeviceBrand() != null)
			return cloudEngine.getDeviceBrand();
		else
			return defBrand;
	}

	/**
	 * 返回设备型号，未设置时使用系统型号
	 */
	@Override
	public String getAccountName() {
		String defModel = Build.MODEL;

		if (cloudEngine.getDeviceModel() != null)
			return cloudEngine.getDeviceModel();
		else
			return defModel;
	}
	
	@Override
	public String resolveName(String mid, String name, String group) {
		// Reads one value keyed by mid, name and group; notifyChange writes through the same three
		// keys, so values round-trip between the two methods.
		return configStore.getValue(mid, name, group);
	}

	@Override
	public void notifyChange(String mid, String name, String value, String group) {
		configStore.putValue(mid, name, value, group);
	}

	/**
	 * Query multiple item data
	 */
	@Override
	public Map<String, String> queryProperties(String mid, String name) {
		return configStore.getValuesByType(mid, name);
	}
	
	/**
	 * 获取设备封面的图片信息
	 */
	@Override
	public DeviceCoverInfo getDeviceCover() {
		CloudTransferEngine transEngine = this.cloudEngine;
		DeviceCoverInfo coverInfo = new DeviceCoverInfo();
		
		// Sources are tried in a fixed order and the first hit decides: the backed-up cover photo
		// (id 6), then a generated wallpaper thumbnail (id 7), then a regular backup photo (id 5).
		// The wallpaper thumbnail is only generated when no cover photo file exists.
		if (CloudTransferEngine.hasDeviceDataFile()) { // 备份的封面照片
			coverInfo.setCoverUrl(DevicePhotoPaths.devicePhotoPath);
			coverInfo.setCoverId(6);
		} else if (transEngine.generateWallpaperThumbnail()) { // 壁纸
			coverInfo.setCoverUrl(DevicePhotoPaths.deviceWallPaperPath);
			coverInfo.setCoverId(7);
		}else if (CloudTransferEngine.hasDeviceImageFile()) { // 正常备份照片
			coverInfo.setCoverUrl(DevicePhotoPaths.deviceS3PhotoPath);
			coverInfo.setCoverId(5);
		}
		
		// When no source is found, the DeviceCoverInfo is returned with whatever defaults its
		// constructor sets.
		return coverInfo;
	}
	
	/**
	 * 获取帐号绑定列表
	 */
	@Override
	public List<SSOLoginInfoItem> listBackups() throws RemoteException {
		
		return userManager.getSsoLoginInfoList();
	}
	

	/**
	 * 检查帐号是否已经注册
	 * @param account 帐号
	 * @return code[0]: 0--检查成功 其他--错误码
	 * 		   code[1]: 1--帐号已存在
	 * 		   code[2]: 1--google帐号已存在
	 */
	@Override
	public int[] getCodes(String account) throws RemoteException {

		// 检查参数合法性 
        if (StringUtils.isEmpty(account)) {
        	// An empty account is rejected with -31002, and no request is made.
        	return new int[] {-31002, 0, 0};
        }
        
		// 生成校验码
		String uuid = MiscUtils.getDeviceIdPadded(KBackupApplication.mContext);
		String timestamp = Long.toString(System.currentTimeMillis());
		// vc is a CRC32 over the account, padded device id, app id, app code and timestamp,
		// concatenated in that order; the same timestamp string is sent as tstamp, so both must
		// come from this one value.
		long secret = MiscUtils.crc32((account + uuid + AppConfig.appId
        + AppConfig.appCode + timestamp).getBytes());
        
        String vc = Long.toString(secret);
        
		// 请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Four of the checksum inputs are sent as form fields; the app code goes only into the
		// checksum.
		params.add(new BasicNameValuePair("user", account));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("cnl", AppConfig.appId));
		params.add(new BasicNameValuePair("tstamp", timestamp));
		params.add(new BasicNameValuePair("vc", vc));

		HttpResponse2 result = new HttpResponse2();
		// code stays -1 when postForm returns 0 or a negative value, because neither status branch
		// below matches.
		int code = -1;
		
        // Slots 1 and 2 stay 0 unless the server answers with error 0.
        int[] codes = {-31004, 0, 0};     
        
		int httpReturnCode = httpClient.postForm(checkUserUrl,
				params, result);
		if (httpReturnCode == HttpURLConnection.HTTP_OK) {
			byte[] body = result.getBody();
			if (null == body || body.length == 0) {
				// An HTTP 200 response with no body maps to -31006.
				code = -31006;
			} else {
				String res = MiscUtils.bytesToString(body, "UTF-8");
				
				try {
					JSONObject obj = new JSONObject(res);
					// getInt throws JSONException when the error key is missing or not numeric,
					// which lands in the -31007 branch below.
					code = obj.getInt("error");
					// Error 0 counts as success and fills slots 1 and 2 from the exist flags, with
					// missing flags counting as false; any other server error e is shifted below
					// -31000, so error 5 becomes -31005.
					if (0 == code ) {
						boolean isK = obj.optBoolean("exist", false);
						boolean isGoogle = obj.optBoolean("exist_google", false);
						codes[1] = isK ? 1 : 0;
						codes[2] = isGoogle ? 1 : 0;
					} else {
						// 服务端错误码映射到 -31000 之下
						code = -31000 - code;
					}
				} catch (JSONException e) {
					// Unparseable JSON, or a body without a numeric error field, gives -31007.
					code = -31007;
				}
			}
		} else if (httpReturnCode > 0) {
			// Any other positive HTTP status is shifted the same way, so 404 becomes -31404 and
			// 500 becomes -31500.
			code = -31000 - httpReturnCode;
		}
		// Slot 0 is always replaced by the code computed above.
		codes[0] = code;
		
		return codes;
	}
	/**
	 * 获取订阅信息
	 */
	@Override
	public boolean isSyncing() throws RemoteException {
		// Ret code for sync failure.
		final int SYNC_INTERNAL_ERROR		= -1;

		// The result stays false when there is no user manager, when the stored name or token is
		// empty, or when the call returns -1.
		boolean result = false;
		
		if (null != userManager) {
			UserInfo userAccount = UserInfo.getInstance(KBackupApplication.mContext);
			String username = userAccount.getAccountName();
			String uid = userAccount.getToken();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(uid)) {
				StatsRecord statRecord = new StatsRecord();
				int getAccountResult = userManager.bindAccountWithCallback(username, uid, statRecord);
				
				KLog.info(KLog.KLogFeature.userother, 
						"updateSubscription result = " + getAccountResult);
				
				// Every result other than -1 counts as success; -28008 also sets the Google Wallet
				// pay-out flag on UserInfo before returning true.
				if (getAccountResult != SYNC_INTERNAL_ERROR) {
					if (getAccountResult == 0) {
						result = true;
					} else if (getAccountResult == -28008) {
						userAccount.setGoogleWalletPayOut(true);
						result = true;
					} else {
						result = true;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Sends the SMS code that binds the phone number mid (geo code name); the client's
	 * getOSSConfig. compareVersion then binds the number with the code.
	 */
	@Override
	public int deleteEntry(String mid, String name) throws RemoteException {
		// A new AccountManager2 is built on each call instead of going through userManager; as in
		// registerEntry, the SessionInfo is saved back afterwards when it is not null.
		SessionInfo account = UserInfo.getInstance(KBackupApplication.mContext).toAccountInfo();
		int ret = new AccountManager2(KBackupApplication.mContext).sendSmsWithLogin(mid, name,
				account);

		if (account != null) {
			UserInfo.getInstance(KBackupApplication.mContext).saveAccountInfo(account);
		}

		return ret;
	}

	@Override
	public int compareVersion(String a, String b) throws RemoteException {
		UserInfo user =  UserInfo.getInstance(KBackupApplication.mContext);
		SessionInfo account = user.toAccountInfo();
		// Only a 0 result calls markMobile and stores b through setMobile; any other code leaves
		// UserInfo unchanged.
		int ret= userManager.downloadAccountData(a,
				b, account);

		if (0 == ret) {
			UserInfo.getInstance(KBackupApplication.mContext).markMobile();
			UserInfo.getInstance(KBackupApplication.mContext).setMobile(b);
		}
		
		return ret;
	}

	@Override
	public int registerUri(String catalog, String namespace, Uri uri)
			throws RemoteException {
		// Returns the PictureUploader's code for the catalog, namespace and URI unchanged.
		return uriUploader.upload(catalog,namespace, uri);
	}
}
