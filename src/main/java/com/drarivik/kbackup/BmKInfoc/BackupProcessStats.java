package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.HashMap;
import java.util.Map;

public final class BackupProcessStats {
    private Context context = null;
    private DeviceInfo deviceInfo = DeviceInfo.getInstance();
	private boolean firstTime;
	private int access;
	
	public static BackupProcessStats instance = new BackupProcessStats();

	public static BackupProcessStats getInstance() {
		return instance;
	}

	private BackupProcessStats() {
	    this.context = KBackupApplication.mContext;
	}
	
	public final void setFirstTime(boolean val) {
	    firstTime = val;
	}
	
	public final void setAccess(int val) {
	    access = val;
	}
	
	/**
	 * Sends only while BackupEngineClient reports a running backup, and otherwise drops the click.
	 * first_time is inverted: 0 when firstTime is true. Fields are not reset between clicks.
	 */
	public final void reportButtonClick(int click) {
		if (BackupEngineClient.getInstance().isBackupRunning()) {
			Map<String, String> args = new HashMap<String, String>();
			args.put("first_time", String.valueOf(firstTime ? 0 : 1));
			args.put("access", "" + access);
			args.put("button_click", "" + click);
			
			InfocInitializer.report(args, "cmb_backup_process", false);
		}
	}
}
