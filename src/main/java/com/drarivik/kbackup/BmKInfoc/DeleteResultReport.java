/*
 * Collects the results of one network delete through setters on a shared instance. report() sends
 * them as a "cmb_net_del_result" event, with the network type read at send time and retCode
 * negated. Afterwards it clears accountName, delType, retCode, netTime and netType. It does not
 * clear total, successCount or failCount, so those three keep their last values until set again.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class DeleteResultReport {

	public static DeleteResultReport instance = new DeleteResultReport();
	
	public static DeleteResultReport getInstance() {
		return instance;
	}

	String accountName	= ""; // 用户名
	byte delType		= 0; // 删除类型
	int netTime			= 0; // 删除所花时间
	int total			= 0; // 删除总数目
	int successCount 	= 0; // 删除成功的数量
	int failCount		= 0; // 删除失败的数量
	int retCode			= 0; // 删除接口请求返回
	byte netType		= 0; // 请求接口网络情况

	public final void report() {
		netType = DeviceInfo.getInstance().getNetworkType2();

        Map<String, String> BmKInfocData = new HashMap<String, String> ();

		BmKInfocData.put("account_name", accountName);
		BmKInfocData.put("del_type",	"" + delType);
		// Negated on output, so a retCode of -5 is sent as "5" and 0 stays "0".
		BmKInfocData.put("retCode",		"" + (-1 * retCode));
		BmKInfocData.put("total",		"" + total);
		BmKInfocData.put("success_count",	"" + successCount);
		BmKInfocData.put("fail_count",  		"" + failCount);
		BmKInfocData.put("net_time",		"" + netTime);
		BmKInfocData.put("net_type",		"" + netType);

		InfocInitializer.report(BmKInfocData, "cmb_net_del_result", false);

		// Only five of the eight fields are reset here. The three count fields carry over into the
		// next report unless the caller sets them.
		accountName 	 = "";
		delType 		 = 0;
		retCode 		 = 0;
		netTime			 = 0;
		netType          = 0;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final void setNetTime(int netTime) {
		this.netTime = netTime;
	}

	public final void setDelType(byte delType) {
		this.delType = delType;
	}

	public final void setTotal(int total) {
		this.total = total;
	}

	public final void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public final void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public final void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
