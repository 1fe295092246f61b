/*
 * Routes each read and write by SessionHolder.isLoggedIn(). When that is true, it uses the local
 * SharedPrefsStore directly; otherwise it goes through ConfigProvider's static helpers, which
 * carry the call to the provider under the same store name. Reads map to insertXxx(), writes to
 * updateXxx(), and removeKeys() to deleteKeys(). The constructor's name is both the
 * SharedPreferences file name and the Uri segment the provider matches.
 */
package com.drarivik.user.core.config.sdk;

import android.content.Context;

import com.drarivik.user.core.SessionHolder;

import java.util.List;

public final class RoutingConfigStorage implements ConfigStorage {

	/**
	 * Sent as the store name in provider Uris; equal to sharedStore.getName(), since both come
	 * from the constructor argument.
	 */
	private String name = null;
	private SharedPrefsStore sharedStore = null;

	public RoutingConfigStorage(String name, Context context) {
		this.name = name;
		sharedStore = new SharedPrefsStore(name, context);
	}

	@Override
	public final String getName() {
		return sharedStore.getName();
	}

	@Override
	public final long getLong(final String key, final long defaultValue) {
		long returnValue = 0;
		if (SessionHolder.isLoggedIn()) {
			returnValue = sharedStore.getLong(key, defaultValue);
		} else {
			returnValue = ConfigProvider.insertLong(key, defaultValue, name);
		}
		return returnValue;
	}

	@Override
	public final boolean getBoolean(final String key, final boolean defaultValue) {
		boolean returnValue = false;
		if (SessionHolder.isLoggedIn()) {
			returnValue = sharedStore.getBoolean(key, defaultValue);
		} else {
			returnValue = ConfigProvider.insertBoolean(key, defaultValue, name);
		}
		return returnValue;
	}

	@Override
	public final int getInt(final String key, final int defaultValue) {
		int returnValue = 0;
		if (SessionHolder.isLoggedIn()) {
			returnValue = sharedStore.getInt(key, defaultValue);
		} else {
			returnValue = ConfigProvider.insertInt(key, defaultValue, name);
		}
		return returnValue;
	}

	@Override
	public final String getString(final String key, final String defaultValue) {
		String returnValue = defaultValue;
		if (SessionHolder.isLoggedIn()) {
			returnValue = sharedStore.getString(key, defaultValue);
		} else {
			returnValue = ConfigProvider.insertString(key, defaultValue, name);
		}
		return returnValue;
	}

	@Override
	public final void putBoolean(final String key, final boolean value) {
		if (SessionHolder.isLoggedIn()) {
			sharedStore.putBoolean(key, value);
		} else {
			ConfigProvider.updateBoolean(key, value, name);
		}
	}

	@Override
	public final void putLong(final String key, final long value) {
		if (SessionHolder.isLoggedIn()) {
			sharedStore.putLong(key, value);
		} else {
			ConfigProvider.updateLong(key, value, name);
		}
	}

	@Override
	public final void putInt(final String key, final int value) {
		if (SessionHolder.isLoggedIn()) {
			sharedStore.putInt(key, value);
		} else {
			ConfigProvider.updateInt(key, value, name);
		}
	}

	@Override
	public final void putString(final String key, final String value) {
		if (SessionHolder.isLoggedIn()) {
			sharedStore.putString(key, value);
		} else {
			ConfigProvider.updateString(key, value, name);
		}
	}

	/**
	 * Not declared in ConfigStorage; SdkPrefs.clearCmaSession() reaches it through its field's
	 * concrete type.
	 */
	public final void removeKeys(List<String> keys) {
		if (SessionHolder.isLoggedIn()) {
			sharedStore.removeKeys(keys);
		} else {
			ConfigProvider.deleteKeys(keys, name);
		}
	}
}
