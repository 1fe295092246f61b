/*
 * Keeps the link flag and result code of one SMS send on a shared instance and sends them as
 * "cmb_send_sms". After sending, both fields go back to their starting values.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SendSmsStats {

	public static final SendSmsStats INSTANCE = new SendSmsStats();

	public static SendSmsStats getInstance() {
		return INSTANCE;
	}

	public static byte SMS_CODE_1 = 1;
	public static byte SMS_CODE_2 = 2;
	public static byte SMS_CODE_11 = 11;
	public static byte SMS_CODE_12 = 12;
	public static byte SMS_CODE_13 = 13;
	public static byte SMS_CODE_14 = 14;
	public static byte SMS_CODE_15 = 15;
	public static byte SMS_CODE_16 = 16;
	public static byte SMS_CODE_17 = 17;
	public static byte SMS_CODE_18 = 18;
	public static byte SMS_CODE_19 = 19;

	private byte isLink = 0; // 是否可以建立链接
	/**
	 * Math.abs never returns -1, so -1 can only come from this default or the reset, and it marks
	 * that no result was set.
	 */
	private int recode = -1; // 发送结果

	public void setIsLink(byte _isLink) {
		isLink = _isLink;
	}

	public void setRecode(int _recode) {
		// For example, setRecode(-12) stores 12.
		recode = Math.abs(_recode);
	}
	
	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("is_link", "" + isLink); // 是否可以建立链接
		map.put("recode", "" + recode);
		InfocInitializer.report(map, "cmb_send_sms", true);
		
		isLink = 0;
		// Goes back to -1 rather than 0, so an unset result stays distinct from a real code of 0.
		recode = -1;
	}
}
