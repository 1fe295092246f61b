/*
 * Sends one save-space popup event from three byte values given by the caller, each written as its
 * signed decimal text; the class holds no state.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SavespaceInfoc {
	public static void reportSavespacePop(byte bClick, byte bScene,
			byte bSpacePercent) {
		Map<String, String> reportMap = new HashMap<String, String>();

		reportMap.put("click", String.valueOf(bClick));
		reportMap.put("scene", String.valueOf(bScene));
		reportMap.put("space_percent", String.valueOf(bSpacePercent));

		InfocInitializer.report(reportMap, "cmb_savespace_pop", false);
	}
}
