/*
 * Asks the media scanner, by broadcast, to index the file at a path given as a file URI; a null or
 * empty path does nothing.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class MediaScanHelper {
	
	public static void sendMediaScanBroadcast(Context context, String file) {
		
		if (!TextUtils.isEmpty(file)) {
			Uri uriFile = Uri.fromFile(new File(file));
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFile);
			context.sendBroadcast(intent);

		}
	}
}
