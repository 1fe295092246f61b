/*
 * Collects one login attempt's account name, account type, duration and return code through
 * setters on a shared instance. report() sends them with the current network type as a
 * "cmb_net_login_result" event, then resets all five fields. Values not set before report() go out
 * as 0, or as an empty name.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class LoginResultReport {

	public static LoginResultReport instance = new LoginResultReport();

	public static LoginResultReport getInstance() {
		return instance;
	}

	String accountName = ""; // 用户名
	byte accountType = 0; // 账号类型
	int loginTime = 0; // 登陆所花时间
	int retCode = 0; // 登陆接口请求返回
	byte netType = 0; // 请求接口网络情况

	public final void report() {
		netType = DeviceInfo.getInstance().getNetworkType2();

		Map<String, String> BmKInfocData = new HashMap<String, String>();

		BmKInfocData.put("account_name", 	accountName);
		BmKInfocData.put("account_type", 	"" + accountType);
		// Negated on output. A retCode of -2 is sent as "2".
		BmKInfocData.put("retCode", 		"" + (-1 * retCode));
		BmKInfocData.put("login_time",		"" + loginTime);
		BmKInfocData.put("net_type", 		"" + netType);

		InfocInitializer.report(BmKInfocData, "cmb_net_login_result", false);

		// Every field is cleared, so each login must set its values again before the next
		// report().
		accountName 	= "";
		accountType 	= 0;
		retCode 		= 0;
		loginTime 		= 0;
		netType 		= 0;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final void setAccountType(byte accountType) {
		this.accountType = accountType;
	}

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public final void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}
}
