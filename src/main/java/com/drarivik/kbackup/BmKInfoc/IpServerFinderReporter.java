/*
 * Sends the outcome of looking up the server address to cmb_find_ipserver: domain, result code,
 * time taken, the host URL used, the device's country and a network value. The method is
 * synchronized, so concurrent callers run their pings and sends one at a time.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <br>功能说明: 上传服务器地址获取情况BmK报表
 */
public final class IpServerFinderReporter {
	
	public static IpServerFinderReporter instance = new IpServerFinderReporter();
	
	public static IpServerFinderReporter getInstance() {
		
		return instance;
		
	}//getInstance
	
	/**
	 * 上传服务器地址获取情况BmK报表
	 * @param domain	域名
	 * @param retcode	错误码编号
	 * @return void
	 */
	public final synchronized void report(final String domain, final int retcode, final int takeTime, final String getHostUrl) {
		final PingHelper ping01 = new PingHelper("8.8.8.8");
		final PingHelper ping02 = new PingHelper("4.4.4.4");
		
		final byte net;
		//两个地址都返回0时网络类型记为0。
		if (ping01.ping() == 0 && ping02.ping() == 0) {
			net = 0;
		}//if
		else {
			net = DeviceInfo.getInstance().getNetworkType2();
		}//else
		
		// May be empty when the default locale has no country.
		final String country = Locale.getDefault().getCountry();	//ISO 3166-1 alpha-2 或 UN M.49 数字代码（大写字母）
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put("country", country);
		param.put("domain", domain);
		param.put("retcode", String.valueOf(retcode));
		param.put("a_time", String.valueOf(takeTime));
		param.put("net2", String.valueOf(net));
		param.put("url", getHostUrl);
		
		InfocInitializer.report(param, "cmb_find_ipserver", true);
	}//report
	
}//IpServerFinderReporter
