/*
 * Queues a record with no fields under table cmb_mainpage_start through InfocInitializer, using
 * one shared instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面启动一次上报一条记录
 */
public final class MainPageStartReporter {
	private static final MainPageStartReporter instance = new MainPageStartReporter();

	public static MainPageStartReporter getInstance() {
		return instance;
	}

	public final void report() {
		// No fields are needed; the table name alone marks the event.
		Map<String, String> param = new HashMap<String, String>();
		InfocInitializer.report(param, "cmb_mainpage_start", false);
	}
}
