/*
 * Collects one network restore's account name, type, sizes, timings and return code, and sends
 * them with the current network type as a "cmb_net_restore_result" event. It then resets all eight
 * fields. Only four values have setters. baseinfoSize, attachSize and s3DownloadTime are
 * package-private, so only code in this package can change them; otherwise they go out as 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class RestoreResultReport {
	
	public static RestoreResultReport instance = new RestoreResultReport();
	
	public static RestoreResultReport getInstance() {
		return instance;
	}

	String accountName	= ""; // 用户名
	byte restoreType	= 0; // 恢复类型
	int baseinfoSize 	= 0; // base信息大小
	long attachSize		= 0; // 附件大小
	int baseinfoTime 	= 0; // baseinfo耗时
	int baseinfoRetcode = 0; // baseinfo请求返回
	int s3DownloadTime	= 0; // s3下载所用时间
	byte netType		= 0; // 网络类型

	public final void report() {
		netType = DeviceInfo.getInstance().getNetworkType2();

		Map<String, String> BmKInfocData = new HashMap<String, String>();

		BmKInfocData.put("account_name", accountName);
		BmKInfocData.put("retore_type",	"" + restoreType);
		BmKInfocData.put("baseinfo_size",	"" + baseinfoSize);
		BmKInfocData.put("attach_size", 	"" + attachSize);
		BmKInfocData.put("s3_download_time",	"" + s3DownloadTime);
		BmKInfocData.put("baseinfo_time",	"" + baseinfoTime);
		// Negated on output. A baseinfoRetcode of -7 is sent as "7".
		BmKInfocData.put("baseinfo_retcode",	"" + (-1 * baseinfoRetcode));
		BmKInfocData.put("net_type",	"" + netType);

		InfocInitializer.report(BmKInfocData, "cmb_net_restore_result", false);

		// All eight fields are cleared, so the next restore starts from defaults.
		accountName 	 = "";
		restoreType = 0;
		baseinfoSize 	 = 0;
		attachSize 		 = 0;
		s3DownloadTime = 0;
		baseinfoTime 	 = 0;
		baseinfoRetcode = 0;
		netType 	 = 0;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final void setRestoreType(byte restoreType) {
		this.restoreType = restoreType;
	}

	public final void setBaseinfoTime(int baseinfoTime) {
		this.baseinfoTime = baseinfoTime;
	}

	public final void setBaseinfoRetcode(int baseinfoRetcode) {
		this.baseinfoRetcode = baseinfoRetcode;
	}
}
