/*
 * Holds an event name, a return code and a message set through create, and sends them as one event
 * when report is called; each instance reports only its own values and shares no state.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ConflictInfoc {
	private String event;
	private int retCode;
	private String message;

	public static ConflictInfoc create(String event, int retCode, String message) {
		ConflictInfoc obj = new ConflictInfoc();
		obj.event = event;
		obj.retCode = retCode;
		obj.message = message;

		return obj;
	}

	public final void report() {
		Map<String, String> reportMap = new HashMap<String, String>();

		reportMap.put("event", event);
		reportMap.put("retcode", String.valueOf(retCode));
		reportMap.put("message", message);

		InfocInitializer.report(reportMap, "cmb_conflict_event", true);
	}
}
