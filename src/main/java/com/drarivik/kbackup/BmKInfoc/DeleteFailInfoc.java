/*
 * Sends one delete-failure event carrying the delete type, result and return code as decimal
 * strings; the class has no fields, so each call builds and reports its own map.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class DeleteFailInfoc{

	public synchronized void reportDelFail(int delType, int delResult, int retCode){
		Map<String, String> reportMap = new HashMap<String, String>();

		reportMap.put("del_type", "" + delType);
		reportMap.put("del_result", "" + delResult);
		reportMap.put("retcode", "" + retCode);

		InfocInitializer.report(reportMap, "cmb_del_fail", false);
	}

}
