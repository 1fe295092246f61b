/*
 * Gathers strings into a list belonging to the instance, which is tied to a BackupSession.
 * Instances come from the package-visible two-argument constructor, which ignores its byte
 * argument and calls the private one.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.net.request.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明: 收集字符串列表
 */
final class StringCollector extends ErrorInfo {

	/**
	 * 拥有收集器的实例
	 */
	final BackupSession owner;

	private List<String> items;

	private StringCollector(final BackupSession backupSession) {
		items = new ArrayList<String>();
		this.owner = backupSession;
	}

	/**
	 * 供 BackupSession 创建实例
	 */
	StringCollector(final BackupSession backupSession, final byte unused) {
		this(backupSession);
	}

	/**
	 * 收集一个对象
	 * 
	 * @param item
	 */
	public final void addItem(String item) {
		items.add(item);
	}

	/**
	 * 获取收集到的对象列表
	 * 
	 * @return 列表
	 */
	public final List<String> getItems() {
		// Returns the live list, so later addItem calls show up in a list obtained earlier.
		return items;
	}
}
