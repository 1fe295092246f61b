/*
 * Collects the fields of one video-restore event on a single shared instance, sends them as the
 * "cmb_restore_video" record, then clears them. Callers fill values through the chained setters on
 * getInstance() and call report() once per event. Every caller shares the same instance, so any
 * value left unset is sent as whatever the last setter or reset left in it.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class RestoreVideoStats {

	private boolean firstTime;// 是否是首次
	private int restoreResult;// 恢复结果
	private long restoreTime;// 耗时
	private int restore1Num;// 1期恢复个数
	private int restore2Num;// 2期恢复个数

	private static final RestoreVideoStats INSTANCE = new RestoreVideoStats();

	public static RestoreVideoStats getInstance() {
		return INSTANCE;
	}

	/**
	 * Each setter returns this, so a whole event can be built in one chained expression before
	 * report().
	 */
	public RestoreVideoStats setRestoreResult(int result) {
		restoreResult = result;
		return this;
	}
	
	public RestoreVideoStats setFirstTime(boolean first) {
		firstTime = first;
		return this;
	}
	
	public RestoreVideoStats setRestoreTime(long time) {
		restoreTime = time;
		return this;
	}
	
	public RestoreVideoStats setRestore1Num(int num) {
		restore1Num = num;
		return this;
	}
	
	public RestoreVideoStats setRestore2Num(int num) {
		restore2Num = num;
		return this;
	}
	
	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		// true is sent as "1" and false as "0".
		map.put("first_time", String.valueOf(firstTime ? 1 : 0));
		map.put("restore_result", String.valueOf(restoreResult));
		map.put("restore_time", String.valueOf(restoreTime));
		map.put("restore1_num", String.valueOf(restore1Num));
		map.put("restore2_num", String.valueOf(restore2Num));
		InfocInitializer.report(map, "cmb_restore_video", false);
		
		// 重置
		firstTime = false;
		restoreResult = 0;
		restoreTime = 0;
		restore1Num = 0;
		restore2Num = 0;
	}
}
