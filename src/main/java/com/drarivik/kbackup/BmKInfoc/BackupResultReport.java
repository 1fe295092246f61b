/*
 * Collects the measurements of one network backup in a shared instance through setters. report()
 * then sends them as a "cmb_net_backup_result" event and resets every field to its default, so the
 * next backup starts empty. Any value not set before report() goes out as 0, or as an empty
 * account name. The two retcode fields are negated on output. The network type is read at report
 * time, not supplied by callers.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class BackupResultReport {

    /**
     * One shared, mutable instance holds the pending values between the setter calls and report().
     * Nothing in this class synchronizes access to them.
     */
    public static BackupResultReport instance = new BackupResultReport();

    public  static BackupResultReport getInstance() {
        return instance;
    }
    
    String 	accountName 	 = "";						// 用户名
    byte 	backupType 	     = 0;							// 备份方式
    int 	baseinfoSize 	 = 0;							// base信息大小
    long 	attachSize 	     = 0;							// 附件大小
    int 	geturlTime 	     = 0;							// 取上传url消耗时间
    int 	geturlRetcode 	 = 0;							// 获取url接口返回
    int 	u2s3Time 	     = 0;							// u2备份到s3时间
    int 	baseinfoTime     = 0;							// baseinfo耗时
    int 	baseinfoRetcode  = 0;							// baseinfo接口返回
    byte 	netType          = 0;							// 网络情况
    		
    public final void report() {
    	// netType is overwritten here on every report, which is why no setter exists for it.
    	netType = DeviceInfo.getInstance().getNetworkType2();
    	
        Map<String, String> BmKInfocData = new HashMap<String, String>();
        
    	BmKInfocData.put("account_name",	accountName);
    	BmKInfocData.put("backup_type",		"" + backupType);
    	BmKInfocData.put("baseinfo_size",	"" + baseinfoSize);
    	BmKInfocData.put("attach_size",		"" + attachSize);
    	// Negated on output. A geturlRetcode of -3 is sent as "3", and 0 stays "0".
    	// baseinfoRetcode below is treated the same way.
    	BmKInfocData.put("geturl_retcode",	"" + (-1 * geturlRetcode));
    	BmKInfocData.put("geturl_time",		"" + geturlTime);
    	BmKInfocData.put("u2s3_time",		"" + u2s3Time);
    	BmKInfocData.put("baseinfo_retcode",	"" + (-1 * baseinfoRetcode));
    	BmKInfocData.put("baseinfo_time",		"" + baseinfoTime);
    	BmKInfocData.put("net_type",		"" + netType);
    	
    	// The third argument is false here, whereas BackupIpReport passes true.
    	InfocInitializer.report(BmKInfocData, "cmb_net_backup_result", false);
    	
    	// Clearing after the send means a later report() with no fresh setter calls sends
    	// defaults, not this backup's values.
    	accountName 	 = "";
    	backupType 		 = 0;
    	baseinfoSize 	 = 0;
    	attachSize 		 = 0;
    	geturlTime 		 = 0;
    	geturlRetcode 	 = 0;
    	u2s3Time 		 = 0;
    	baseinfoTime 	 = 0;
    	baseinfoRetcode  = 0;
    	netType          = 0;
    }

	/**
	 * The value goes into the map unchanged, so a null name is sent as a null map value, which
	 * HashMap accepts.
	 */
	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final void setBackupType(byte backupType) {
		this.backupType = backupType;
	}

	public final void setBaseinfoSize(int baseinfoSize) {
		this.baseinfoSize = baseinfoSize;
	}

	public final void setAttachSize(long attachSize) {
		this.attachSize = attachSize;
	}

	public final void setGeturlTime(int geturlTime) {
		this.geturlTime = geturlTime;
	}

	public final void setGeturlRetcode(int geturlRetcode) {
		this.geturlRetcode = geturlRetcode;
	}

	public final void setU2s3Time(int u2s3Time) {
		this.u2s3Time = u2s3Time;
	}

	public final void setBaseinfoTime(int baseinfoTime) {
		this.baseinfoTime = baseinfoTime;
	}

	public final void setBaseinfoRetcode(int baseinfoRetcode) {
		this.baseinfoRetcode = baseinfoRetcode;
	}
}
