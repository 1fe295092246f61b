/*
 * Sends a single "cmb_space_insufficient" record carrying the given action byte, and holds no
 * state between calls.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 空间不足情况
 * 
 */
public final class SpaceInsufficientStats {
	
	public static void reportAction(byte action) {
		Map<String, String> map = new HashMap<String, String>();
		// The byte is written as decimal text.
		map.put("action", "" + action); // 空间不足操作信息

		InfocInitializer.report(map, "cmb_space_insufficient", false);
	}
}
