/*
 * Holds the result code and a got-code flag for one verification-code request, sends them as
 * "cmb_send_code", then resets both to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SendCodeStats {

	public static final SendCodeStats INSTANCE = new SendCodeStats();

	public static SendCodeStats getInstance() {
		return INSTANCE;
	}

	private int recode = 0;
	private byte getCode = 0; // 是否获取到验证码

	public void setRecode(int _recode) {
		// Stores the magnitude, so -7 and 7 are both sent as 7.
		recode = Math.abs(_recode);
	}

	public void setCode(int _getCode) {
		// The cast keeps the low byte: 1 stays 1, while 300 becomes 44.
		getCode = (byte) _getCode;
	}

	public byte getCode() {
		return getCode;
	}
	
	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("recode", "" + recode);
		map.put("get_code", "" + getCode);
		InfocInitializer.report(map, "cmb_send_code", true);
		
		recode = 0;
		getCode = 0;
	}
}
