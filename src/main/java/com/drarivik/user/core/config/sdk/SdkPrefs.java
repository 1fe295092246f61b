/*
 * Exposes named getters and setters for SDK settings on top of one RoutingConfigStorage: session
 * token and id, cached network JSON and its version strings, timestamps and a backup switch.
 * SdkPrefsHolder lazily creates a single process-wide instance from the context that getInstance()
 * records. getStorage() hands that same storage to ConfigProvider. Each getter fixes its own
 * default, so absent keys read as 0, null, "" or "0" depending on the method.
 */
package com.drarivik.user.core.config.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final public class SdkPrefs {

	/**
	 * Written by every getInstance() call but read only when SdkPrefsHolder is first initialized,
	 * so the first caller's application context builds the instance.
	 */
	static Context appContext = null;
	private RoutingConfigStorage store = null;

	public static SdkPrefs getInstance(Context context) {
		// This assignment must come before touching SdkPrefsHolder.instance, because the holder
		// class initializes on that first access and reads appContext then.
		appContext = context.getApplicationContext();
		return SdkPrefsHolder.instance;
	}

	SdkPrefs(Context context) {
		// The store and SharedPreferences file name is the package name plus a fixed suffix, so
		// package "p" gives "p_open_user_sdk_prefs".
		store = new RoutingConfigStorage(context.getPackageName() + "_open_user_sdk_prefs", context);
	}

	public final ConfigStorage getStorage() {
		return store;
	}

	/**
	 * Long reads give 0 when the key is absent.
	 */
	private long getLongValue(String key) {
		return store.getLong(key, 0L);
	}

	private String getStringValue(String key, String defaultValue) {
		return store.getString(key, defaultValue);
	}

	private void putLongValue(String key, long value) {
		store.putLong(key, value);
	}

	private void putStringValue(String key, String value) {
		store.putString(key, value);
	}

	public final void setCmaToken(String token) {
		putStringValue("sp_cma_token", token);
	}

	public final String getCmaToken() {
		return getStringValue("sp_cma_token", null);
	}

	public final void setCmaSid(String sid) {
		putStringValue("sp_cma_sid", sid);
	}

	public final String getCmaSid() {
		return getStringValue("sp_cma_sid", null);
	}

	/**
	 * Removes both session keys in a single removeKeys() call, which means one editor or one
	 * provider delete.
	 */
	public final void clearCmaSession() {
		List<String> keys = new ArrayList<String>();
		keys.add("sp_cma_sid");
		keys.add("sp_cma_token");
		store.removeKeys(keys);
	}

	public final void setDealPhoneNetJson(String content) {
		putStringValue("sp_deal_phone_net_json_str", content);
	}

	public final String getDealPhoneNetJson() {
		return getStringValue("sp_deal_phone_net_json_str", "");
	}

	public final void setDealPhoneNetJsonUpdateTime(long time) {
		putLongValue("sp_deal_phone_net_json_str_update_time", time);
	}

	public final long getDealPhoneNetJsonUpdateTime() {
		return getLongValue("sp_deal_phone_net_json_str_update_time");
	}

	public final void setLastScreenOpenTime(long time) {
		putLongValue("last_screen_opentime", time);
	}

	public final long getLastScreenOpenTime() {
		return getLongValue("last_screen_opentime");
	}

	public final void setDealPhoneNetJsonTimever(String time) {
		putStringValue("sp_deal_phone_net_json_str_timever", time);
	}

	public final String getDealPhoneNetJsonTimever() {
		return getStringValue("sp_deal_phone_net_json_str_timever", "0");
	}

	public final void setCountryExampleTimever(String time) {
		putStringValue("sp_country_example_str_timever", time);
	}

	public final String getCountryExampleTimever() {
		return getStringValue("sp_country_example_str_timever", "0");
	}

	public final void markCmaLoginTime() {
		// Stores the wall-clock time in milliseconds at the moment of the call.
		putLongValue("sp_cma_login_time", System.currentTimeMillis());
	}

	public final void setLastFeedbackUpdateTime(long time) {
		putLongValue("last_feekback_updatetime", time);
	}

	public final long getLastFeedbackUpdateTime() {
		return getLongValue("last_feekback_updatetime");
	}

	public final void setCmbackupSwitch(boolean b) {
		store.putBoolean("sp_domain_cmbackup_switch", b);
	}

	public final boolean isCmbackupSwitch() {
		return store.getBoolean("sp_domain_cmbackup_switch", false);
	}
}
