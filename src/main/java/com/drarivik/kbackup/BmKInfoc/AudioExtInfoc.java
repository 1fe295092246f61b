/*
 * Reports each entry of MusicHelper's music path set as its own cmb_media_audio_ext event, only
 * while a BackupSettings first-time flag is set. reportExt checks and clears that flag, then a
 * background thread stages each entry in the shared ext field, reports it and empties the field
 * again.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.MusicHelper;
import com.drarivik.kbackup.config.BackupSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AudioExtInfoc {
	private static final AudioExtInfoc instance = new AudioExtInfoc();

	public static AudioExtInfoc getInstance() {
		return instance;
	}

	// 文件后缀名
	String ext = "";

	/**
	 * 在后台线程中逐个上报音频文件后缀名
	 */
	public final void reportExt() {
		BackupSettings backupSettings = BackupSettings
				.getInstance(KBackupApplication.mContext);
		if (!backupSettings.isFirstTimeReportMediaAudioExt()) {
			return;
		}
		// The flag is cleared before the thread starts, so a repeat call returns at once even if
		// the thread later fails part way.
		backupSettings.clearFirstTimeReportMediaAudioExt();
		new Thread() {

			@Override
			public final void run() {
				Set<String> pathSet = MusicHelper.getMusicPathSet(KBackupApplication.mContext);
				for (String temp : pathSet) {
					getInstance().setExt(temp);
					Map<String, String> map = new HashMap<String, String>();
					map.put("ext", AudioExtInfoc.getInstance().ext);
					InfocInitializer.report(map, "cmb_media_audio_ext", false);
					AudioExtInfoc.getInstance().ext = "";
				}
			}

		}.start();
	}

	public final void setExt(String param) {
		this.ext = param;
	}
}
