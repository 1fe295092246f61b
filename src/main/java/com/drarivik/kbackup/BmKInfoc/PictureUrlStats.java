/*
 * Sends one "cmb_backup_pic_400" event per call with a URL and a description. The method is
 * synchronized on the singleton, so concurrent callers report one at a time. A null description is
 * sent as the text "null".
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PictureUrlStats {

	public static PictureUrlStats instance = new PictureUrlStats();

	public static PictureUrlStats getInstance() {
		return instance;
	}

	public final synchronized void reportPicture400(String url, String description) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("url", url);
		args.put("description", "" + description);
		InfocInitializer.report(args, "cmb_backup_pic_400", true);
	}
}
