/*
 * Maps login outcomes to byte report codes and sends a cmb_login_result event. toAccountType and
 * resultCode are plain lookups that callers use to build those codes. reportLogin stores its
 * arguments on the shared instance and adds the email-verified flag, network type, whether a
 * Facebook platform service intent can be created, and the Google account count. It then reports
 * and resets the result and time fields.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.facebook.internal.NativeProtocol;
import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.account.utils.AccountUtils;

import java.util.HashMap;
import java.util.Map;

public final class LoginInfoc {
	public static LoginInfoc instance = new LoginInfoc();

	private Context context = null;

	private LoginInfoc() {
		context = AppContextHolder.context;
	}

	/**
	 * Service 1 yields 1 or 2 depending on showUserCentor_bbak; any other service maps
	 * whichthirdService 1 to 4 onto 3 to 6, so third service 3 gives 5, and any other value gives
	 * 0.
	 */
	public static byte toAccountType(int whichService,
			boolean showUserCentor_bbak, byte whichthirdService) {
		byte accountType = 0;
		if (whichService == 1) {
			accountType = (byte) (showUserCentor_bbak ? 1 : 2);
		} else {
			switch (whichthirdService) {
			case 1:
				accountType = 3;
				break;
			case 2:
				accountType = 4;
				break;
			case 3:
				accountType = 5;
				break;
			case 4:
				accountType = 6;
				break;
			default:
				accountType = 0;
				break;
			}
		}
		return accountType;
	}

	// 将错误码与服务类型映射为上报用的登录结果值，未匹配时返回0
	public static byte resultCode(int errcode, int whichService) {
		// Services 2 and 4 share codes -10001 to -10005, mapped to 3 to 7 and 36 to 40; services 0
		// and 1 share -11001 to -11004 and -11011 to -11013, mapped to 8 to 14 and 15 to 21, so
		// -11011 on service 1 gives 19; only service 1 also maps -11014 to -11016 to 31 to 33, and
		// service 3 maps -29001 to -29005 to 26 to 30.
		if (whichService == 2) {
			if (errcode == -10001) {
				return 3;
			}
			if (errcode == -10002) {
				return 4;
			}
			if (errcode == -10003) {
				return 5;
			}
			if (errcode == -10004) {
				return 6;
			}
			if (errcode == -10005) {
				return 7;
			}
		} else if (whichService == 0) {
			if (errcode == -11001) {
				return 8;
			}
			if (errcode == -11002) {
				return 9;
			}
			if (errcode == -11003) {
				return 10;
			}
			if (errcode == -11004) {
				return 11;
			}
			if (errcode == -11011) {
				return 12;
			}
			if (errcode == -11012) {
				return 13;
			}
			if (errcode == -11013) {
				return 14;
			}
		} else if (whichService == 1) {
			if (errcode == -11001) {
				return 15;
			}
			if (errcode == -11002) {
				return 16;
			}
			if (errcode == -11003) {
				return 17;
			}
			if (errcode == -11004) {
				return 18;
			}
			if (errcode == -11011) {
				return 19;
			}
			if (errcode == -11012) {
				return 20;
			}
			if (errcode == -11013) {
				return 21;
			}
			if (errcode == -11014) {
				return 31;
			}
			if (errcode == -11015) {
				return 32;
			}
			if (errcode == -11016) {
				return 33;
			}
		} else if (whichService == 3) {
			if (errcode == -29001) {
				return 26;
			}
			if (errcode == -29002) {
				return 27;
			}
			if (errcode == -29003) {
				return 28;
			}
			if (errcode == -29004) {
				return 29;
			}
			if (errcode == -29005) {
				return 30;
			}
		} else if (whichService == 4) {
			if (errcode == -10001) {
				return 36;
			}
			if (errcode == -10002) {
				return 37;
			}
			if (errcode == -10003) {
				return 38;
			}
			if (errcode == -10004) {
				return 39;
			}
			if (errcode == -10005) {
				return 40;
			}
		}
		return 0;
	}

	private DeviceInfo sender = DeviceInfo.getInstance();

	private byte loginResult = 0;
	private int loginTime;
	private byte haveFacebookGoogle = 0;

	/**
	 * hasNet is stored and reported under the have_facebook_google key.
	 */
	public static void reportLogin(byte loginResult, int loginTime,
			byte hasNet) {
		LoginInfoc loginInfoc = LoginInfoc.instance;
		loginInfoc.loginResult = loginResult;
		loginInfoc.loginTime = loginTime;
		loginInfoc.haveFacebookGoogle = hasNet;
		Map<String, String> map = new HashMap<String, String>();
		Context context = KBackupApplication.mContext;
		// 1 login_result 登录结果
		map.put("login_result", loginInfoc.loginResult + "");
		// 2 login_time 登录时间
		map.put("login_time", loginInfoc.loginTime + "");
		// 3 verified_email 邮箱是否已验证
		UserInfo userinfo = UserInfo.getInstance(context);
		int verify = userinfo.getUserEmailVerified();
		// Inverts the stored value: 0 is reported as 1 and any other value as 0.
		verify = (verify == 0 ? 1 : 0);
		map.put("verified_email", verify + "");

		// 4 net 网络
		byte retNetWork = NetworkUtils.getNetworkType(context);
		map.put("net", retNetWork + "");
		// 5 facebook_skip 1: 可创建fb服务Intent 2: 不可
		boolean hasFB = false;
		// Any exception from building the intent leaves hasFB false, so facebook_skip is reported
		// as 2.
		try {
			hasFB = NativeProtocol.createPlatformServiceIntent(context) != null;
		} catch (Exception e) {
		}
		map.put("facebook_skip", (hasFB ? 1 : 2) + "");

		// 6 google_count Google账号数
		String gtype = "com.google";
		int gcount = AccountUtils.countAccounts(gtype);
		map.put("google_count", gcount + "");
		map.put("user_source", "0");
		map.put("have_facebook_google", loginInfoc.haveFacebookGoogle + "");
		InfocInitializer.report(map, "cmb_login_result", false);

		// After the report the result is set to 22, not 0, and the time to 0; haveFacebookGoogle
		// keeps its value until the next call overwrites it.
		loginInfoc.loginResult = 22;
		loginInfoc.loginTime = 0;
	}
}
