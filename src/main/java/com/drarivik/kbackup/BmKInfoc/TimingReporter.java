/*
 * Queues one cmb_sync_time record per measured duration through InfocInitializer, using one shared
 * instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎刷新登录状态与帐号信息（performSync）的耗时，每次调用上报一条记录
 */
public final class TimingReporter {
	private static final TimingReporter instance = new TimingReporter();

	public static TimingReporter getInstance() {
		return instance;
	}

	/**
	 * @param duration 耗时（毫秒）
	 */
	public final void recordDuration(long duration) {
		Map<String, String> param = new HashMap<String, String>();
		// Sent as decimal milliseconds, e.g. 1530 gives sync_time "1530".
		param.put("sync_time", String.valueOf(duration));
		InfocInitializer.report(param, "cmb_sync_time", false);
	}
}
