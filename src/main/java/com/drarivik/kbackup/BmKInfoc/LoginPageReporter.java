/*
 * Sends which login-page button was tapped to cmb_login_page, along with the network type read at
 * send time. The single method is static and keeps no state.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class LoginPageReporter {
	
	/**
	 * <feature> 登录界面点击上传  </feature>
	 * @param void
	 * @return void
	 */
	public static final void reportLoginClick(final int buttonClick) {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put("button_click", "" + buttonClick);
		param.put("net", "" + (int) NetworkUtils.getNetworkType(KBackupApplication.mContext));
		InfocInitializer.report(param, "cmb_login_page", false);
		
	}//reportLoginClick

}//LoginPageReporter
