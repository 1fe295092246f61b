/*
 * Serves as the process-wide entry point for account calls: it forwards each request to one of
 * five network clients, built once over the application context, and keeps the shared session in
 * AccountManager3 in step with the results. Login, registration and user-info calls pass their
 * result code through keepSession, which stores the filled SessionInfo only when the code is 0.
 * The logout and credential-saving calls replace that session with a new empty SessionInfo.
 * isLoggedIn reads the user and token back from the same session. init has to run before any
 * request, and getInstance runs it itself when AppConfig holds no application context yet.
 */
package com.drarivik.user.core.sdk.usermanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.account.AccountApi;
import com.drarivik.user.core.net.account.AccountManager2;
import com.drarivik.user.core.net.account.AccountManager3;
import com.drarivik.user.core.net.account.LoginClient;
import com.drarivik.user.core.net.account.RegisterClient;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatsRecord;
import com.drarivik.user.core.net.account.StatusHolder;
import com.drarivik.user.core.net.account.SubscriptionQuery;
import com.drarivik.user.core.sdk.ssologin.SSOLoginHelper;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.log.Log2;
import com.drarivik.user.log.LogSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户 SDK 入口：持有当前会话（AccountManager3），把帐号请求分派给各个网络客户端
 */
public final class UserManager implements IUserManager {

	/**
	 * Created lazily by getInstance under the class lock and kept for the life of the process.
	 */
	private static UserManager instance = null;

	private Context context = null;
	private LoginClient loginClient = null;
	private RegisterClient registerClient = null;
	private AccountApi accountApi = null;
	private AccountManager2 phoneClient = null;
	private SubscriptionQuery subscriptionQuery = null;

	/**
	 * Receives the application context from getInstance, and each client built here is reused for
	 * every later call.
	 */
	private UserManager(Context context) {
		this.context = context;
		this.loginClient = new LoginClient(context);
		this.registerClient = new RegisterClient(context);
		this.accountApi = new AccountApi(context);
		this.phoneClient = new AccountManager2(context);
		this.subscriptionQuery = new SubscriptionQuery(context);
	}

	/**
	 * 初始化 SDK 配置，须在第一次请求之前调用
	 */
	public static void init(Context context) {
		// getInstance checks this static field to decide whether init has already run.
		AppConfig.appContext = context.getApplicationContext();
		AppConfig.loadMetaData(context);
		AppConfig.initSignature(context);
	}

	/**
	 * 设置 SDK 日志输出器
	 */
	public static void setLogger(LogSink logger) {
		Log2.setSink(logger);
	}

	/**
	 * The context is used only on the first call, and later callers get the same instance whatever
	 * context they pass.
	 */
	public static synchronized UserManager getInstance(Context context) {
		if (instance == null) {
			// Skips init when the host already called it, so metadata and signature are not loaded
			// a second time.
			if (AppConfig.appContext == null) {
				init(context);
			}
			instance = new UserManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 更新当前会话
	 */
	public void updateSession(SessionInfo session) {
		// This single shared session is what keepSession writes and what isLoggedIn reads.
		AccountManager3.getInstance().setProfile(session);
	}

	// 保存登录成功后的会话
	private int keepSession(int resultCode, SessionInfo session) {
		// A failed attempt or a null session leaves the previous session in place, and the
		// client's code is returned unchanged either way.
		if (resultCode == 0 && session != null) {
			updateSession(session);
		}
		return resultCode;
	}

	@Override
	public boolean isLoggedIn() {
		// Both user and token must be non-empty, so a session with only a user counts as logged
		// out.
		return !TextUtils.isEmpty(AccountManager3.getInstance().getUser())
				&& !TextUtils.isEmpty(AccountManager3.getInstance().getToken());
	}

	// cma 注册
	@Override
	public int checkAccount(String userName, String password) {
		try {
			// No keepSession here, so this call never changes the stored session; an IOException
			// becomes -1.
			return registerClient.registerWithPassword(userName, password);
		} catch (IOException e) {
			Log2.error("regist", "e = " + e.getMessage());
			return -1;
		}
	}

	// 帐号密码登录
	@Override
	public int registerAccount(SessionInfo result, StatusHolder callback,
			String userName, String password) {
		try {
			return keepSession(loginClient.loginWithPassword(result, callback, userName, password), result);
		} catch (IOException e) {
			Log2.error("login", "e = " + e.getMessage());
			return -1;
		}
	}

	// 注册帐号，extra 为昵称
	@Override
	public int registerAccountWithExtra(SessionInfo result, StatusHolder callback,
			String userName, String password, String extra) {
		try {
			return keepSession(registerClient.registerUser(result, callback, userName, password, extra), result);
		} catch (IOException e) {
			Log2.error("regist", "e = " + e.getMessage());
			return -1;
		}
	}

	// 通过其他应用的 sso 帐号登录
	@Override
	public int loginWithSsoItem(SSOLoginInfoItem info, SessionInfo result) {
		try {
			return keepSession(loginClient.loginWithSsoAccount(info, result), result);
		} catch (IOException e) {
			Log2.error("login", "e = " + e.getMessage());
			return -1;
		}
	}

	// google 帐号登录，token 为 google 的 token
	@Override
	public int modifyAccount(SessionInfo result, StatusHolder callback,
			String userId, String token) {
		try {
			return keepSession(loginClient.loginWithGoogleToken(result, callback, userId, token), result);
		} catch (IOException e) {
			Log2.error("login", "e = " + e.getMessage());
			return -1;
		}
	}

	// facebook 帐号登录，extra 为 facebook 的邮箱
	@Override
	public int modifyAccountWithExtra(SessionInfo result, StatusHolder callback,
			String userId, String token, String extra) {
		try {
			return keepSession(loginClient.loginWithFacebookToken(result, callback, userId, token, extra), result);
		} catch (IOException e) {
			Log2.error("login", "e = " + e.getMessage());
			return -1;
		}
	}

	// 查询订阅信息
	@Override
	public int bindAccountWithCallback(String userId, String extra, StatsRecord result) {
		return subscriptionQuery.querySubscription(userId, extra, result);
	}

	// 检查邮箱是否已验证
	@Override
	public int unbindAccount(String userid, String token) {
		return accountApi.checkEmail(userid, token);
	}

	// 修改密码，userId/token 为旧密码与新密码
	@Override
	public int updateAccount(String userId, String token, SessionInfo result) {
		return loginClient.changePassword(userId, token, result);
	}

	// 发送找回密码邮件
	@Override
	public int queryLoginStatus(String userId) {
		try {
			return loginClient.resetPasswordByAddress(userId);
		} catch (IOException e) {
			Log2.error("login", "e = " + e.getMessage());
			return -1;
		}
	}

	@Override
	public int removeAccount(String userid, String token, SessionInfo result) {
		// Saves the given credentials through the login client, then empties the shared session,
		// and always returns 0.
		loginClient.saveCredentials(userid, token);
		updateSession(new SessionInfo());
		return 0;
	}

	@Override
	public int verifyToken(String user, String token) {
		// Passing null sizes means only the result code is wanted, unlike queryServerTime, which
		// passes a list to fill.
		return accountApi.queryQuota(null, user, token);
	}

	@Override
	public List<SSOLoginInfoItem> getSsoLoginInfoList() {
		return SSOLoginHelper.getSsoLoginInfoList(context);
	}

	// 修改昵称
	@Override
	public int resetPassword(String target, String msg, String uuid) {
		return accountApi.resetNickname(target, msg, uuid);
	}

	// 校验邮箱验证码
	@Override
	public int changePassword(String userId, String newPwd, String uuid) {
		return accountApi.confirmEmail(userId, newPwd, uuid);
	}

	// 发送验证邮箱的邮件
	@Override
	public int validateEmail(String userName, String token, String lang) {
		return accountApi.validateEmail(userName, token, lang);
	}

	// 设置密码，userId 为帐号（手机号）
	@Override
	public int uploadAccountData(String userId, String token, SessionInfo result) {
		return loginClient.setPassword(userId, token, result);
	}

	// 用短信验证码绑定手机，userId 为验证码，token 为手机号
	@Override
	public int downloadAccountData(String userId, String token, SessionInfo callback) {
		int resultCode;
		// With no CMA sid stored yet, a CMB token is fetched first from the callback's user, token
		// and result code; without a callback none can be built, so the method returns -1 before
		// any request.
		if (TextUtils.isEmpty(SdkPrefs.getInstance(context).getCmaSid())) {
			if (callback == null) {
				return -1;
			}
			resultCode = loginClient.fetchCmbToken(toSsoItem(callback));
			if (resultCode == 0) {
				resultCode = phoneClient.bindMobile(userId, token);
			}
		} else {
			resultCode = phoneClient.bindMobile(userId, token);
			// Only the code -34005 triggers one token renewal and one retry, and the renewal's own
			// result is ignored. For example, if the first bind returns -34005 and the retry
			// returns 0, the method returns 0.
			if (resultCode == -34005 && callback != null) {
				loginClient.renewCmbToken(toSsoItem(callback));
				resultCode = phoneClient.bindMobile(userId, token);
			}
		}
		return resultCode;
	}

	/**
	 * Maps the session's token to the signature, its user to the user id, and its result code to
	 * the login type.
	 */
	private static SSOLoginInfoItem toSsoItem(SessionInfo session) {
		SSOLoginInfoItem item = new SSOLoginInfoItem();
		item.setSignature(session.getToken());
		item.setUserId(session.getUser());
		item.setLoginType(session.getResultCode());
		return item;
	}

	/**
	 * 查询空间配额，成功时 sizes 依次为总配额与剩余空间
	 */
	public int queryServerTime(ArrayList<Long> sizes, String userName, String token) {
		return accountApi.queryQuota(sizes, userName, token);
	}

	/**
	 * 拉取用户信息并写入会话
	 */
	public int register(SessionInfo session, String userName, String token, int loginType) {
		try {
			// loginType goes to the server unchanged, and the fetched info is stored as the
			// session only on code 0.
			return keepSession(accountApi.fetchUserInfo(session, userName, token, loginType), session);
		} catch (IOException e) {
			Log2.error("userother", "e = " + e.getMessage());
			return -1;
		}
	}

	/**
	 * 注销帐号
	 */
	public int bindAccount(String userName, String token) {
		// The local CMA session and the shared session are cleared even when the server logout
		// fails, and the server's code is still returned.
		int resultCode = accountApi.logout(userName, token);
		SdkPrefs.getInstance(context).clearCmaSession();
		updateSession(new SessionInfo());
		return resultCode;
	}

	/**
	 * 上报本设备的名称，0 为成功
	 */
	public int updateDeviceName(String userName, String token, String deviceName) {
		return accountApi.updateDeviceName(userName, token, deviceName);
	}

	/**
	 * 下载头像到 facePath
	 */
	public int saveUserFace(String facePath, String faceUrl) {
		int resultCode = -1;
		try {
			// The first value of the pair is the HTTP status; only 200 with a body leads to a
			// write.
			Pair<Integer, byte[]> result = accountApi.fetchBytes(faceUrl);
			resultCode = result.first;
			if (resultCode == 200 && result.second != null) {
				// An existing file at facePath is overwritten.
				FileOutputStream out = new FileOutputStream(new File(facePath));
				try {
					out.write(result.second);
				} finally {
					out.close();
				}
				// A status of 200 becomes 0, while any other status, such as 404, is returned as
				// is. If the write throws after a 200, the code stays 200 and the error is only
				// logged.
				resultCode = 0;
			}
		} catch (IOException e) {
			Log2.error("userother", "e = " + e.getMessage());
		}
		return resultCode;
	}
}
