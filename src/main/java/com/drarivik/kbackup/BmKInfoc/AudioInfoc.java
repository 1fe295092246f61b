/*
 * Sends one cmb_media_audio event with the audio totals held by a BackupEngine, at most once per
 * local calendar day. The music matcher time stored in BackupSettings is the gate: it is checked
 * with DateUtils.isToday and overwritten with the current time. Only then are the engine's counts
 * copied into the fields, reported and zeroed.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.text.format.DateUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngine;

import java.util.HashMap;
import java.util.Map;

public final class AudioInfoc {
	private static final AudioInfoc instance = new AudioInfoc();

	public static AudioInfoc getInstance() {
		return instance;
	}

	// 文件总数
	private short fileAll = 0;
	// 总大小
	private long sizeAll = 0;
	// 归档数文件数
	private short fileMatch = 0;
	// 归档数大小
	private long sizeMatch = 0;
	// 未知数文件数
	private short fileUnknown = 0;
	// 未知数大小
	private long sizeUnknown = 0;

	public final void reportAudioStats(BackupEngine engine) {
		// A null engine returns before the timestamp is touched, so a later call the same day can
		// still report.
		if (engine == null) {
			return;
		}
		BackupSettings backupSettings = BackupSettings
				.getInstance(KBackupApplication.mContext);
		if (DateUtils.isToday(backupSettings.getMusicMatcherTime())) {
			return;
		}
		// The time is saved before reporting, so an exception thrown while reading the engine or
		// reporting still marks the day as done.
		backupSettings.setMusicMatcherTime(System.currentTimeMillis());
		// File counts are narrowed to short, keeping only the low 16 bits; sizes stay long.
		fileAll = (short) engine.getFileAll();
		sizeAll = engine.getSizeAll();
		fileMatch = (short) engine.getFileMatch();
		sizeMatch = engine.getSizeMatch();
		fileUnknown = (short) engine.getFileUnknown();
		sizeUnknown = engine.getSizeUnknown();
		Map<String, String> map = new HashMap<String, String>();
		map.put("v", 1 + "");
		map.put("file_all", fileAll + "");
		map.put("size_all", sizeAll + "");
		map.put("file_match", fileMatch + "");
		map.put("size_match", sizeMatch + "");
		map.put("file_unkown", fileUnknown + "");
		map.put("size_unkown", sizeUnknown + "");
		InfocInitializer.report(map, "cmb_media_audio", false);
		fileAll = 0;
		sizeAll = 0;
		fileMatch = 0;
		sizeMatch = 0;
		fileUnknown = 0;
		sizeUnknown = 0;
	}
}
