/*
 * Collects figures for one backup run in a process-wide singleton, then sends them as one
 * "cmb_backup_end" event and clears them. Backup code calls the setters and addAllBulk while a run
 * is in progress, then calls reportBackupEnd once at the end. After the report every field is back
 * to its default, so values from one run do not carry into the next. The network type is read at
 * report time through the Context captured at construction, and new_user is taken from UserInfo.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;

import java.util.HashMap;
import java.util.Map;

public final class BackupEndStats { 
	private Context context = null;
	private DeviceInfo deviceInfo = DeviceInfo.getInstance();
	// 为 true 时 first_time 上报 1，否则上报 0
	private boolean firstTime = false;
	// 开始备份的方式
	private byte beginBackupType = 0;
	// 结束备份的原因
	private byte endBackupType = 0;
	// 备份结果
	private byte backupResult = 0;
	// 本次备份消耗时间
	private long backupTime = 0;
	// 图片备份时间
	private long pictureBackupTime = 0;
	// 累计的备份数据量，上报后重置
	private long allBulk = 0;
	// 云端备份数量
	private int cloudSize = 0;
	// 单次备份过程唯一识别码。
	private String backupKey = "";
	// 备份通讯录所用的时间
	private long contactsBackupTime = 0;
	// 备份短信所用的时间
	private long smsBackupTime = 0;
	
	/**
	 * Built at class load. The constructor reads AppContextHolder.context only once, so a later
	 * change to that holder is not seen here.
	 */
	public static BackupEndStats instance = new BackupEndStats();

	public static BackupEndStats getInstance() {
		return instance;
	}

	private BackupEndStats() {
		context = AppContextHolder.context;;
	}
	
	public final void setContactsBackupTime(long time) {
		contactsBackupTime = time;
	}
	
	public final void setSmsBackupTime(long time) {
		smsBackupTime = time;
	}

	/**
	 * Sets firstTime to true, which makes the next reportBackupEnd send first_time 1. The flag
	 * returns to false after each report.
	 */
	public final void markNotFirstTime() {
		firstTime = true;
	}

	public final void setBeginBackupType(byte v) {
		beginBackupType = v;
	}

	/**
	 * Keeps a terminal reason. Once endBackupType is 5 or 6, only a 6 can replace it. Example:
	 * calls with 3, then 5, then 2 leave 5. A later 6 still gives 6, because the first branch runs
	 * before the guard.
	 */
	public final void setEndBackupType(byte v) {
		// 6 总是生效；一旦为 5 或 6，便不再被其他值覆盖
		if (v == 6) {
			endBackupType = 6;
		}

		if (endBackupType != 5 && endBackupType != 6) {
			endBackupType = v;
		}
	}

	public final void setBackupResult(byte v) {
		backupResult = v;
	}

	public final void setBackupTime(long v) {
		backupTime = v;
	}

	public final void setPictureBackupTime(long v) {
		pictureBackupTime = v;
	}

	/**
	 * Adds to the running total instead of replacing it. For example, adding 100 and then 250
	 * reports all_bulk 350.
	 */
	public final void addAllBulk(long add) {
		allBulk += add;
	}

	public final void setCloudSize(int v) {
		cloudSize = v;
	}
	
	public final void setBackupKey(String v) {
		backupKey = v;
	}
	
	public final void reportBackupEnd() {
		Map<String, String> args = new HashMap<String, String>();
		
		if (firstTime) {
			args.put("first_time", String.valueOf(1));
		} else {
			args.put("first_time", String.valueOf(0));
		}
		
		args.put("backup_net", "" + NetworkUtils.getNetworkType(context));
		args.put("begin_backup_type", String.valueOf(beginBackupType));
		args.put("end_backup_type", String.valueOf(endBackupType));
		args.put("backup_result", String.valueOf(backupResult));
		args.put("backup_time", String.valueOf(backupTime));
		args.put("picture_backup_time", String.valueOf(pictureBackupTime));
		args.put("all_bulk", String.valueOf(allBulk));
		args.put("cloud_size", String.valueOf(cloudSize));
		// Inverted flag: sends 0 when UserInfo says the user is new, and 1 otherwise. It uses
		// KBackupApplication.mContext, not the context field.
		args.put("new_user", String.valueOf(UserInfo.getInstance(KBackupApplication.mContext).isNewUser() ? 0 : 1));
        args.put("backup_key", backupKey);
        args.put("contacts_backup_time", String.valueOf(contactsBackupTime));
        args.put("sms_backup_time", String.valueOf(smsBackupTime));
        
		// The fields are cleared only after this call returns. If report throws, they keep their
		// values.
		InfocInitializer.report(args, "cmb_backup_end", false);
		
		this.firstTime = false;
        this.beginBackupType = 0;
        this.endBackupType = 0;
        this.beginBackupType = 0;
        this.endBackupType = 0;
        this.backupResult = 0;
        this.backupTime = 0;
        this.pictureBackupTime = 0;
        this.allBulk = 0;
        this.cloudSize = 0;
        this.backupKey = "";
        this.contactsBackupTime = 0;
        this.smsBackupTime = 0;
	}

}
