package com.drarivik.kbackup.adapter;

/**
 * One app in the apps detail list: its name, package, icon address, the version on the phone and
 * in the cloud, and the size of its package.
 */
public final class AppDetailItem extends DetailItem {
	public String appName;
	public String packageName;
	public String iconUrl;
	public String localVersion;
	public String cloudVersion;
	public int lVersionCode;
	public int cVersionCode;
	public long size;
}
