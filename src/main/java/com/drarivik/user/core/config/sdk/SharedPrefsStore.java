/*
 * Wraps one private SharedPreferences file. Getters pass straight through with the caller's
 * default. Every write opens an editor, makes one change or a batch of removals, and saves it
 * through commitEditor().
 */
package com.drarivik.user.core.config.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.List;

final public class SharedPrefsStore {

	private String name = null;
	private SharedPreferences prefs = null;

	public SharedPrefsStore(String name, Context context) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final long getLong(final String key, final long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public final int getInt(final String key, final int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public final boolean getBoolean(final String key, final boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public final String getString(final String key, final String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public final void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		commitEditor(editor);
	}

	public final void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		commitEditor(editor);
	}

	public final void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		commitEditor(editor);
	}

	public final void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		commitEditor(editor);
	}

	/**
	 * All removals share one editor, so they are saved together in one write.
	 */
	public final void removeKeys(List<String> keys) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		commitEditor(editor);
	}

	/**
	 * On API 9 and later, apply() updates memory at once and writes to disk in the background;
	 * earlier levels use the blocking commit().
	 */
	private static void commitEditor(final SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
