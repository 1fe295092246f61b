/*
 * Sends the account's VIP flag and remaining space to the cmb_account table at most once per UTC
 * day. Callers set the two values through the setters on the shared instance and then call report.
 * The day of the last send is kept in the kinfoc preferences, and the values are cleared only
 * after an actual send.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class AccountReporter {
	
	private static final AccountReporter instance = new AccountReporter();
	
	private byte vip = 0;
	private int remainSpace = 0;
	
	private Context context 	 	= KBackupApplication.mContext;	//当前运行的Application上下文。
	
	public static AccountReporter getInstance() {
		
		return instance;
	
	}//getInstance
	
	public final void setVip(final byte isVip) {
		
		this.vip = isVip;
		
	}//setVip
	
	public final void setRemainSpace(final int space) {
		
		this.remainSpace = space;
		
	}//setRemainSpace

	/* <feature> 上报用户账号信息。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		final long currentTime = System.currentTimeMillis();
		// Rounds down to midnight UTC: a time of 90,000,000 ms gives 86,400,000, so every call
		// within the same UTC day yields the same stored value.
		final long currentDay  = currentTime - currentTime % 86400000L;
		final boolean shouldReport;
		
		//每天上报一次。
		final SharedPreferences sp = context.getSharedPreferences("kinfoc",	Context.MODE_PRIVATE);
		final long previousDay = sp.getLong("account_upload_date", 0);
		
		if (0 == previousDay || currentDay != previousDay) {		
			//如果是第一次上传数据或今天没有上传过。	
			final SharedPreferences.Editor editor = sp.edit();		
			// The day is stored before the send, so a failure inside InfocInitializer.report still
			// counts as today's report.
			editor.putLong("account_upload_date", currentDay);		
			SharedPrefs.commitEditor(editor);
			shouldReport = true;	
		}//if	
		else {		
			//今天已经上传过。	
			shouldReport = false;
		}//else

		if (shouldReport) {	
			//vip、剩余空间。	

			final Map<String, String> param = new HashMap<String, String>();

			param.put("vip", vip + "");
			param.put("remain_space", remainSpace + "");
			
			InfocInitializer.report(param, "cmb_account", false);
			
			// Reset happens only on a sent report; when today was already reported, values set
			// earlier stay for the next day's call.
			vip = 0;
			remainSpace = 0;
			
		}//if

	}//report

}//AccountReporter
