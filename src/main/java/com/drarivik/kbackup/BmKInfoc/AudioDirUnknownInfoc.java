/*
 * Collects one directory path, file count and total byte size for audio through the setters, then
 * reportDirUnknown sends them as a single cmb_media_audio_dirunkown event and resets all three
 * fields, so each report needs fresh set calls first.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class AudioDirUnknownInfoc {
	private static final AudioDirUnknownInfoc instance = new AudioDirUnknownInfoc();

	public static AudioDirUnknownInfoc getInstance() {
		return instance;
	}

	// 音频文件所在目录
	private String dir = "";
	// 音频文件数目
	private short num = 0;
	// 音频文件总大小
	private int size = 0;

	public final void setDir(String param) {
		this.dir = param;
	}

	public final void setNum(int param) {
		// The cast keeps only the low 16 bits, so counts above 32767 wrap; setSize likewise keeps
		// only the low 32 bits of the long.
		this.num = (short) param;
	}

	public final void setSize(long param) {
		this.size = (int) param;
	}

	/**
	 * 未知音频文件所在的目录数据上报
	 */
	public final void reportDirUnknown() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("v", 1 + "");
		map.put("dir", dir + "");
		map.put("num", num + "");
		map.put("size", size + "");
		InfocInitializer.report(map, "cmb_media_audio_dirunkown", false);
		dir = "";
		num = 0;
		size = 0;
	}
}
