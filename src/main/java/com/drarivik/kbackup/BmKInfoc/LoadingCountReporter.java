/*
 * Sends the first-load flag, duration and type of one loading screen to cmb_loading_count. The
 * setters fill the values before report, which sends them and then returns every field to its
 * default. A report without fresh setter calls therefore sends false, 0 and 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class LoadingCountReporter {
	
	private static final LoadingCountReporter instance = new LoadingCountReporter();
	
	private int 	loadingTime 	= 0;
	private boolean firstLoading 	= false;
	private byte 	loadingType		= 0;
	
	public static LoadingCountReporter getInstance() {
		
		return instance;
	
	}//getInstance
	
	public final void setFirstLoading(final boolean firstLoad) {
		
		firstLoading = firstLoad;
		
	}//setFirstLoading
	
	public final void setLoadingType(final byte loadingType) {
		
		this.loadingType = loadingType;
		
	}//setLoadingType
	
	public final void setLoadingTime(final int loadingTime) {
		
		this.loadingTime = loadingTime;
		
	}//setLoadingTime

	/* <feature> 等待界面结束或切换时收集信息并上报。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		
		final Map<String, String> param = new HashMap<String, String>();

		// Here true maps to "1".
		param.put("first_loading", firstLoading ? 1 + "" : 0 + "");
		param.put("loading_time", loadingTime + "");
		param.put("loading_type", String.valueOf(loadingType));
		
		InfocInitializer.report(param, "cmb_loading_count", false);
		
		firstLoading 	= false;
		loadingTime 	= 0;
		loadingType 	= 0;

	}//report

}//LoadingCountReporter
