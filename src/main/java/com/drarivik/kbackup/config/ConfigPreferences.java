/*
 * Reads and writes one named preference file from any process of the app. Each call checks
 * ProcessState.isServiceProcess() afresh, without caching the result. In the service process the
 * call goes straight to the SharedPrefs delegate; elsewhere it goes to ConfigProvider's static
 * methods with the file name, so the same file is addressed by name.
 */
package com.drarivik.kbackup.config;

import android.content.Context;

import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.ProcessState;
import com.drarivik.kbackup.provider.ConfigProvider;

import java.util.List;

public final class ConfigPreferences implements PrefStore {
	
	/**
	 * Kept because every ConfigProvider call needs the file name.
	 */
	private String prefsName = null;
	
	/**
	 * Built in the constructor in every process, although only service-process calls and getName
	 * use it.
	 */
	private SharedPrefs delegate = null;	
	
	
	public ConfigPreferences(String prefsName, Context context) {
		super();
		this.prefsName = prefsName;
		delegate = new SharedPrefs(prefsName, context);
	}
	
	@Override
	public String getName() {
		// Always answered by the delegate, whichever process is calling.
		return delegate.getName();
	}
	
	@Override
	public long getLong(String key, long defValue) {
		// Outside the service process, a read goes through ConfigProvider.insertLong with the key,
		// the default and the file name. The other getters split the same way.
		return ProcessState.isServiceProcess() ? delegate.getLong(key,
				defValue) : ConfigProvider.insertLong(key, defValue, prefsName);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return ProcessState.isServiceProcess() ? delegate.getBoolean(key,
				defValue) : ConfigProvider.insertBoolean(key, defValue, prefsName);
	}

	@Override
	public int getInt(String key, int defValue) {
		return ProcessState.isServiceProcess() ? delegate.getInt(key,
				defValue) : ConfigProvider.insertInt(key, defValue, prefsName);
	}

	@Override
	public String getString(String key, String defValue) {
		return ProcessState.isServiceProcess() ? delegate.getString(key,
				defValue) : ConfigProvider.insertString(key, defValue, prefsName);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		// Outside the service process, writes go through ConfigProvider's update methods, passing
		// the file name along.
		if (ProcessState.isServiceProcess()) {
			delegate.putBoolean(key, value);
		} else {
			ConfigProvider.updateBoolean(key, value, prefsName);
		}
	}

	@Override
	public void putLong(String key, long value) {
		if (ProcessState.isServiceProcess()) {
			delegate.putLong(key, value);
		} else {
			ConfigProvider.updateLong(key, value, prefsName);
		}
	}

	@Override
	public void putInt(String key, int value) {
		if (ProcessState.isServiceProcess()) {
			delegate.putInt(key, value);
		} else {
			ConfigProvider.updateInt(key, value, prefsName);
		}
	}

	@Override
	public void putString(String key, String value) {
		if (ProcessState.isServiceProcess()) {
			delegate.putString(key, value);
		} else {
			ConfigProvider.updateString(key, value, prefsName);
		}
	}

	public void clearKeys(List<String> keys) {
		// Removes the listed keys using the same per-process split as the writes.
		if (ProcessState.isServiceProcess()) {
			delegate.removeKeys(keys);
		} else {
			ConfigProvider.deleteKeys(keys, prefsName);
		}
	}
	
}
