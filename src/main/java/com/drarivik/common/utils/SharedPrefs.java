/*
 * Wraps one named SharedPreferences file. Getters pass straight through with the caller's default.
 * Each setter opens an editor, stores one value and hands it to commitEditor, so updating several
 * keys one at a time costs one write each. removeKeys batches all its removals into a single
 * editor.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.List;

public final class SharedPrefs {

  private String name = null;

  private SharedPreferences prefs = null;

  public SharedPrefs(String name, Context context) {
    // Mode 0 is Context.MODE_PRIVATE.
    prefs = context.getSharedPreferences(name, 0);
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public final int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public final String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public final void putLong(String aKey, long aValue) {
    final Editor lEditor = prefs.edit();
    lEditor.putLong(aKey, aValue);
    commitEditor(lEditor);
  }

  public final void putInt(String aKey, int aValue) {
    final Editor lEditor = prefs.edit();
    lEditor.putInt(aKey, aValue);
    commitEditor(lEditor);
  }

  public final void putBoolean(String aKey, boolean aValue) {
    final Editor lEditor = prefs.edit();
    lEditor.putBoolean(aKey, aValue);
    commitEditor(lEditor);
  }

  public final void putString(String aKey, String aValue) {
    final Editor lEditor = prefs.edit();
    lEditor.putString(aKey, aValue);
    commitEditor(lEditor);
  }

  /**
   * A null list throws before anything is removed; an empty list still commits an empty edit.
   */
  public final void removeKeys(List<String> aKeys) {
    final Editor lEditor = prefs.edit();
    for (String key : aKeys) {
      lEditor.remove(key);
    }
    commitEditor(lEditor);
  }


  /**
   * From API level 9, apply() updates memory at once and writes to disk in the background without
   * reporting failure; older levels block on commit().
   */
  public static void commitEditor(Editor aEditor) {
    if (Build.VERSION.SDK_INT >= 9) {
      aEditor.apply();
    } else {
      aEditor.commit();
    }
  }
}
