/*
 * Declares the account operations a user manager offers: checking credentials, registering,
 * logging in from an SSO item, and modifying, binding, unbinding and removing accounts. It also
 * covers verifying tokens, resetting and changing passwords, email validation, uploading and
 * downloading account data, and saving the user's face image. Most methods return an int, and
 * several take SessionInfo, StatusHolder or StatsRecord objects that receive results.
 */
package com.drarivik.user.core.sdk.usermanager;

import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatsRecord;
import com.drarivik.user.core.net.account.StatusHolder;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;

public interface IUserManager {

	/**
	 * Six login states, running from unknown and never logged in through expired or valid token
	 * and data.
	 */
	public static enum LoginStatus {
		enum_status_unknown,
		enum_status_nerver_login,
		enum_status_token_expired,
		enum_status_token_valid,
		enum_status_data_expired,
		enum_status_data_valid;
	}

	// 验证用户名与密码
	public int checkAccount(String userName, String password);

	// 注册账户
	public int registerAccount(final SessionInfo result, final StatusHolder callback,
			String userName, String password);

	public int registerAccountWithExtra(final SessionInfo result,
			final StatusHolder callback, String userName,
			String password, final String extra);

	// 本地登录
	public int loginWithSsoItem(
			SSOLoginInfoItem info, final SessionInfo result);

	// 通过回调修改用户数据
	public int modifyAccount(final SessionInfo result,
			final StatusHolder callback, String userId, String token);

	public int modifyAccountWithExtra(
			final SessionInfo result, final StatusHolder callback,
			String userId, String token, String extra);

	// 绑定账户
	public int bindAccountWithCallback(String userId, String extra,
			final StatsRecord result);

	// 解绑账户
	public int unbindAccount(String userid, String token);

	public int updateAccount(String userId, String token,
			final SessionInfo result);

	public int queryLoginStatus(String userId);

	/**
	 * 删除本地账户
	 */
	public int removeAccount(String userid, String token,
			final SessionInfo result);
	
	/**
	 * 验证token是否正确
	 */
	public int verifyToken(String user, String token);

	/**
	 * Unlike SSOLoginHelper.getSsoLoginInfoList, this takes no Context argument.
	 */
	public List<SSOLoginInfoItem> getSsoLoginInfoList();

	/**
	 * 发送 重置密码 邮件
	 */
	public int resetPassword(String target, String msg,
			String uuid);

	/** 修改密码 */
	public int changePassword(String userId, String newPwd,
			String uuid);

	/** 发送验证邮箱的邮件，lang 为邮件的语言 */
	public int validateEmail(String userName, String token, String lang);

	/**
	 * 上传用户指定的账户信息到服务器
	 * @param userId 用户名
	 * @param token 指定的token
	 * @param result 结果回调
	 */
	public int uploadAccountData(String userId, String token, final SessionInfo result);

	/**
	 * 从服务器下载账户信息到本地
	 * @param userId 用户名
	 * @param token 指定的token
	 * @param callback 结果回调
	 */
	public int downloadAccountData(String userId, String token, final SessionInfo callback);

    /**
     * The only query here that returns a boolean; the others report through int results.
     */
    public boolean isLoggedIn();

	/** 下载头像到 facePath */
	public int saveUserFace(String facePath, String faceUrl);
}
