/*
 * Sends an hour value and a phone temperature as one "cmb_phone_temp" event, logging both first.
 * The setters return the singleton so they can be chained before reportPhoneTemp, which then
 * zeroes both values.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.util.Log;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PhoneTempStats {
	private byte everyHour;
	private byte phoneTemp;
	private static final PhoneTempStats instance = new PhoneTempStats();

	public static PhoneTempStats getInstance() {
		return instance;
	}
	
	/**
	 * Returns this for chaining, as in
	 * getInstance().setEveryHour(h).setPhoneTemp(t).reportPhoneTemp().
	 */
	public final PhoneTempStats setEveryHour(byte v) {
		everyHour = v;
		return this;
	}
	
	public final PhoneTempStats setPhoneTemp(byte v) {
		phoneTemp= v;
		return this;
	}
	
	public final void reportPhoneTemp() {
		Log.d("infoc_debug", "BmKInfoc_Backup_PhoneInfo_CpuTemp:getEvery_hour():" + String.valueOf(everyHour) + " getPhone_temp():" + String.valueOf(phoneTemp));
		Map<String, String> args = new HashMap<String, String>();
		args.put("every_hour", String.valueOf(everyHour));
        args.put("phone_temp", String.valueOf(phoneTemp));
        InfocInitializer.report(args, "cmb_phone_temp", false);
        everyHour = 0;
        phoneTemp = 0;
	}
}
