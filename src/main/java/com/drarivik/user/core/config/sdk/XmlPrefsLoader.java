/*
 * Reads a map from an XML file at a given path into memory once, at construction, and serves int
 * and string lookups from it. Parsing uses XmlUtils.readMapXml, the platform's internal reader for
 * the map XML format that SharedPreferences files use. Lookups and load() synchronize on the same
 * instance.
 */
package com.drarivik.user.core.config.sdk;

import android.content.Context;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

final public class XmlPrefsLoader {
	Context context = null;
	/**
	 * Holds the parsed contents; it starts empty and stays empty when the file is missing or
	 * parsing fails.
	 */
	HashMap<String, Object> values = null;
	HashMap<String, Object> pending = null;
	boolean loaded = false;
	File file = null;
	String path = null;
	boolean dirty = false;

	public XmlPrefsLoader(String path, Context context) {
		this.context = context;
		values = new HashMap<String, Object>();
		pending = new HashMap<String, Object>();
		this.path = path;
		load();
	}

	public final synchronized int getInt(String key) {
		// A missing key gives 0; a value of another type makes the Integer cast throw
		// ClassCastException.
		Object obj = values.get(key);
		if (obj != null)
			return ((Integer) obj).intValue();
		return 0;
	}

	/**
	 * A missing key gives null.
	 */
	public final synchronized String getString(String key) {
		return (String) values.get(key);
	}

	// Returns 2 when the file could not be opened, read or closed; 0 otherwise.
	private synchronized int load() {
		int result = 0;
		// A missing file is not an error: load() returns 0, values stays empty and loaded stays
		// false.
		file = new File(path);
		if (file.exists()) {
			FileInputStream str = null;
			try {
				str = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (str == null) {
				return 2;
			}
			try {
				// On a parse or read error the assignment never happens, so values keeps the empty
				// map from the constructor.
				values = (HashMap<String, Object>) XmlUtils.readMapXml(str);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = 2;
			} catch (IOException e) {
				e.printStackTrace();
				result = 2;
			} finally {
				// The stream is closed on every path once it opened, and a close failure also
				// makes the result 2.
				try {
					str.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = 2;
				}
			}
			// Set whenever the file existed and opened, even if parsing failed.
			loaded = true;
		}
		return result;
	}
}
