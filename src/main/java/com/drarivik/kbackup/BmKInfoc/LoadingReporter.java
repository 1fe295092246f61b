/*
 * Sends how the app was opened to cmb_loading as open_mode: 1 for a normal launch, 2 for a
 * shortcut launch, 3 through reportDefaultLaunch. Both entry points are static, set the mode on
 * the shared instance and send at once, after which sendOpenMode resets the mode to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Intent;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

public final class LoadingReporter {
	
	private static final LoadingReporter instance = new LoadingReporter();
	
	private byte 	m_openMode 		= 0;
	
	private void sendOpenMode() {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put("open_mode", Integer.toString(m_openMode));
		
		InfocInitializer.report(param, "cmb_loading", true);
		
		m_openMode = 0;
		
	}//sendOpenMode
	
	public static void reportLaunch(final Intent intent) {
		
		//打开模式，1-普通启动，2-快捷方式启动。
		if (null == intent || intent.getExtras() == null 
		    || !ActivityUtils.isShortcut(intent)) {
			
			// A null intent or one without extras counts as a normal launch before the shortcut
			// check is reached.
			instance.m_openMode		= 1;
			
		}//if
		else {
			
			instance.m_openMode		= 2;
			
		}//else
		
		instance.sendOpenMode();
		
	}//reportLaunch
	
	public static void reportDefaultLaunch() {
		
		//打开模式3。
		instance.m_openMode		= 3;
		
		instance.sendOpenMode();
		
	}//reportDefaultLaunch

}//LoadingReporter
