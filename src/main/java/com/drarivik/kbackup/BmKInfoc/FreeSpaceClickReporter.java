/*
 * Sends one row to cmb_freespace_click for each button tap on the free-space screen, with the
 * button number as its only field. reportClickButton is static and keeps no state, so callers need
 * no instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class FreeSpaceClickReporter {
	
	private static final String KFREESPACPECLICK_TABLE = "cmb_freespace_click";
	
	private static final String KCLICK_BUTTON 		= "click_button"; 	//int 点击的按钮。
	
	private static final FreeSpaceClickReporter sInstance = new FreeSpaceClickReporter();

	public static FreeSpaceClickReporter getInstance() {
		
		return sInstance;
		
	}//getInstance
	
	/* <feature> 点击空间界面上的按钮。 </feature>
	 * @prarm [in] btnID 点击的按钮编号。
	 * @return void */
	public static void reportClickButton(final byte btnID) {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		// A negative byte keeps its sign, e.g. -2 is written as "-2".
		param.put(KCLICK_BUTTON, Integer.toString(btnID));
		
		InfocInitializer.report(param, KFREESPACPECLICK_TABLE, false);
		
	}//reportClickButton

}//FreeSpaceClickReporter
