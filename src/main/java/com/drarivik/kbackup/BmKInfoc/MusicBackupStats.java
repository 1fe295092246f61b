/*
 * Sends "cmb_backup_music" events from a singleton, each carrying the current backupType.
 * reportMusicMap sends one event per map entry, and reportMusicResult sends a final "success"
 * count; both then reset the fields. reportMusicProgress sends a "success" count without
 * resetting, so backupType stays in place for later events.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MusicBackupStats {
	private Context context = null;
	private byte backupType = 0;
	private String musicCode = "";
	private short musicCount = 0;
	
	private static final MusicBackupStats instance = new MusicBackupStats();

	public static MusicBackupStats getInstance() {
		return instance;
	}

	private MusicBackupStats() {
		context = KBackupApplication.mContext;
	}
	
	public final void setBackupType(byte value) {
		this.backupType = value;
	}
	
	/**
	 * Each entry becomes one event, with the key as music_code and the value as music_count. A
	 * null or empty map sends nothing and does not reset. Counts are narrowed to short, so values
	 * above 32767 wrap.
	 */
	public final void reportMusicMap(Map<String, Integer> map) {
		if (map == null || map.size() == 0)
			return;

		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			musicCount = ((Integer) entry.getValue()).shortValue();
			musicCode = (String) entry.getKey();
			this.reportMusicBackup();
		}
		
		this.resetMusic();
	}
	
	/**
	 * The int count is cast to short here as well, so for example 40000 is sent as -25536.
	 */
	public final void reportMusicResult(int backupCount) {
		musicCode = "success";
		musicCount = (short)backupCount;
		this.reportMusicBackup();
		this.resetMusic();
	}
	
	public final void reportMusicProgress(int count) {
		musicCode = "success";
		musicCount = (short)count;
		this.reportMusicBackup();
	}
	
	private void resetMusic() {
		this.backupType = 0;
		this.musicCode = "";
		this.musicCount = 0;
	}
	
	private void reportMusicBackup() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("backup_type", String.valueOf(backupType));
		args.put("music_code", musicCode);
        args.put("music_count", String.valueOf(musicCount));
        
        InfocInitializer.report(args, "cmb_backup_music", false);
	}
}
