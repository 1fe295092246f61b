/*
 * Sends a row to cmb_loading_when_back when the user leaves the loading screen, but only if
 * setArmed(true) was called first. Each sent report clears the armed flag and the stored values,
 * so one arming produces at most one row.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class LoadingBackReporter {
	
	private static final LoadingBackReporter instance = new LoadingBackReporter();
	
	private boolean firstLoading = false;
	private byte buttonClick = 0;
	private int backTime = 0;
	
	private boolean bArmed = false;
	
	public static LoadingBackReporter getInstance() {
		
		return instance;
	
	}//getInstance
	
	public final void setFirstLoading(final boolean firstLoad) {
		
		firstLoading = firstLoad;
		
	}//setFirstLoading
	
	public final void setArmed(final boolean isArmed) {
		bArmed = isArmed;
		
	}//setArmed

	/* <feature> 等待界面返回上报。 </feature>
	 * @param buttonClick 	点击的按钮
	 * @param backTime		返回时间
	 * @return void */
	public final void report(final byte buttonClick, final long backTime) {
		if (!bArmed) {
			//未设置上报标志时不上报，上报后清除，确保不被二次触发
			return;
		}//if
		
		this.buttonClick = buttonClick;
		// Narrowing to int keeps only the low 32 bits, so a back time above Integer.MAX_VALUE
		// wraps around.
		this.backTime 	= (int) backTime; 
		
		final Map<String, String> param = new HashMap<String, String>();

		param.put("first_loading", firstLoading ? 1 + "" : 0 + "");
		param.put("button_click", String.valueOf(this.buttonClick));
		param.put("back_time", String.valueOf(this.backTime));
		
		InfocInitializer.report(param, "cmb_loading_when_back", false);	
	
		firstLoading 	= false;
		this.buttonClick 	= 0;
		this.backTime 		= 0;
		bArmed		= false;

	}//report

}//LoadingBackReporter
