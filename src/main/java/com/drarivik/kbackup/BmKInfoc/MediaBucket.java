/*
 * Mutable tally for one media group, updated directly by MediaInfoc's scans.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class MediaBucket {
	int count = 0;
	// 文件总大小，单位KB
	int sizeKb = 0;
	String dirPath = "";
}
