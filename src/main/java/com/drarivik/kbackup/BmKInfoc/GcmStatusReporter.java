/*
 * Sends a GCM state code and its description to cmb_gcm, tagged with the app's version code. The
 * context is read from KBackupApplication.mContext when the singleton is built at class load, so
 * that field must already be set by then.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

//GCM状态。
public final class GcmStatusReporter {
	
	public static GcmStatusReporter instance = new GcmStatusReporter();
	
	private Context m_context = null;
	
	public static GcmStatusReporter getInstance() {
		
		return instance;
		
	}//getInstance
	
	private GcmStatusReporter() {
		
		m_context = KBackupApplication.mContext;
		
	}//GcmStatusReporter
	
	public final void report(final int state, final String decs) {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		final int version = getVersionCode(m_context);
		
		param.put("app_ver", version + "");
		param.put("state", state + "");
		// Appending "" turns a null description into the text "null" instead of failing.
		param.put("decs", decs + "");
		
		InfocInitializer.report(param, "cmb_gcm", false);
		
	}//report
	
	/**
	 * 获取应用的VersionCode版本号
	 * @param context
	 * @return int
	 */
	private static int getVersionCode(final Context context) {
		
		// Stays 0 when the package lookup fails, so a report is still sent with app_ver 0.
		int version = 0;
		
		try {
			
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			if (null != info) {
				
				version = info.versionCode;
				
			}//if
			
		}//try
		catch (PackageManager.NameNotFoundException e) {
		}//catch
		
		return version;
	}//getVersionCode

}//GcmStatusReporter
