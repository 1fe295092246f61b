/*
 * Sends one "cm_phone_usedtime" event carrying the value from setPhoneUsedTime, logs it under the
 * "infoc_debug" tag, and then zeroes it. The setter returns the singleton, so it can be chained
 * straight into reportPhoneUsedTime.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.util.Log;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PhoneUsedTimeStats {
	
	private int phoneUsedTime;
	
	private static final PhoneUsedTimeStats instance = new PhoneUsedTimeStats();

	public static PhoneUsedTimeStats getInstance() {
		return instance;
	}
	
	public final PhoneUsedTimeStats setPhoneUsedTime(int v) {
		phoneUsedTime = v;
		return this;
	}
	
	public final void reportPhoneUsedTime() {
		Log.d("infoc_debug", "BmKInfoc_Backup_PhoneInfo:getPhone_usedtime():"+String.valueOf(phoneUsedTime));
		Map<String, String> args = new HashMap<String, String>();
		args.put("phone_usedtime", phoneUsedTime + "");
		InfocInitializer.report(args, "cm_phone_usedtime", false);
		phoneUsedTime = 0;
	}
}
