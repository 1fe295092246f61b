/*
 * Holds an on/off reporting flag that starts off and is set under the instance lock by enable()
 * and disable(). It also carries package-private mode, label, count, tag and level fields at their
 * default values.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.kbackup.AppContextHolder;

public final class ReportSwitch {
	
	private boolean enabled = false;

	public static ReportSwitch instance = new ReportSwitch();
	private Context context = null;

	public static ReportSwitch getInstance() {
		return instance;
	}

	byte mode = 0;
	String label = "";
	int count = 0;
	String tag = "";
	int level = 0;
	
	/**
	 * Public, so objects other than the static instance can be built; each has its own flag.
	 */
	public ReportSwitch() {
		context = AppContextHolder.context;
	}

	public final synchronized void enable() {
		enabled = true;
	}

	public final synchronized void disable() {
		enabled = false;
	}
}
