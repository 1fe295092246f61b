/*
 * Collects timing and exit details for one web page load and sends them to cmb_loading_web. The
 * setters fill nine fields in any order. report sends them all as text and then resets every
 * field, so each row reflects only the values set since the previous report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class LoadingWebReporter {
	
	private static final LoadingWebReporter instance = new LoadingWebReporter();
	
	private long clickTime 	= 0;
	private long loadTime  	= 0;
	private long frameTime	= 0;
	private long appTime   	= 0;
	private long okTime    	= 0;
	private long exitTime  	= 0;
	private byte exitType  	= 0;
	/**
	 * Starts empty so that report can call length on it even when no setter has been called.
	 */
	private String exitUrl 	= "";
	private byte pageType	= 0;
	
	public static LoadingWebReporter getInstance() {
		
		return instance;
	
	}//getInstance
	
	public final void setAppTime(final long appTime) {
		
		this.appTime = appTime;
		
	}//setAppTime
	
	public final void setClickTime(final long clickTime) {
		
		this.clickTime = clickTime;
		
	}//setClickTime
	
	public final void setExitTime(final long exitTime) {
		
		this.exitTime = exitTime;
		
	}//setExitTime
	
	public final void setExitType(final byte exitType) {
		
		this.exitType = exitType;
		
	}//setExitType
	
	public final void setExitUrl(final String exitUrl) {
		
		this.exitUrl = exitUrl;
		
	}//setExitUrl
	
	public final void setFrameTime(final long frameTime) {
		
		this.frameTime = frameTime;
		
	}//setFrameTime
	
	public final void setLoadTime(final long loadTime) {
		
		this.loadTime = loadTime;
		
	}//setLoadTime
	
	public final void setOkTime(final long okTime) {
		
		this.okTime = okTime;
		
	}//setOkTime
	
	public final void setPageType(final byte pageType) {
		
		this.pageType = pageType;
		
	}//setPageType
	
	/* <feature> 上报网页打开时间。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		
		final Map<String, String> param = new HashMap<String, String>();

		param.put("click_et", clickTime + "");
		param.put("load_et", loadTime + "");
		param.put("frame_et", frameTime + "");
		param.put("app_et", appTime + "");
		param.put("ok_et", okTime + "");
		param.put("exit_et", exitTime + "");
		param.put("exit_type", exitType + "");
		// exit_url is cut to its first 50 characters, and the cut value also replaces the stored
		// field; report calls length on it, so setExitUrl must not be given null.
		if (exitUrl.length() > 50) {
			exitUrl = exitUrl.substring(0, 50);
		}
		param.put("exit_url", exitUrl + "");
		param.put("page_type", pageType + "");
		
		InfocInitializer.report(param, "cmb_loading_web", false);
		
		clickTime 	= 0;
		loadTime  	= 0;
		frameTime 	= 0;
		appTime   	= 0;
		okTime    	= 0;
		exitTime  	= 0;
		exitType  	= 0;
		exitUrl 	= "";
		pageType	= 0;

	}//report

}//LoadingWebReporter
