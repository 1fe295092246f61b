package com.drarivik.kbackup.backup;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.Picture;

import java.util.HashMap;

/**
 * Collects media scan callbacks for a batch of restored pictures and acts once all have been seen.
 */
final class PictureScanListener
	implements MediaScannerConnection.OnScanCompletedListener{
	private final BackupPicture backupPicture;
	private final String filePath;

	public PictureScanListener(BackupPicture backuppicture, String s, HashMap hashmap1){
		backupPicture = backuppicture;
		pictures = null;
		scanCount = 0L;
		filePath = s;
		pictures = hashmap1;
	}

	@Override
	public final void onScanCompleted(String s, Uri uri){
		// Counts every callback, even those with an empty path, so the batch ends after
		// pictures.size() callbacks.
		scanCount = 1L + scanCount;
		if(pictures != null && pictures.size() != 0 && !TextUtils.isEmpty(s)){
			Picture picture = (Picture)pictures.get(s);
			if(picture != null){
				int k = backupPicture.findSystemId(s);
				// 0 and -1 mean no MediaStore id; a found id is stored as the picture's system id.
				if(k != 0 && k != -1){
					picture.setSystemId(k);
					picture.setRestored(true);
					picture.setCategory(1);
					backupPicture.dataBase.updatePicture(picture);
				}
				// The client is told only when the last callback's path is in the map.
				if(scanCount == (long)pictures.size())
					backupPicture.notifyDataChanged();
			}
			// Uses ==, so extra callbacks do not start the sync again. The sync starts after the
			// last picture's record is updated above.
			if(scanCount == (long)pictures.size()){
				backupPicture.startSyncTask();
				backupPicture.registerMediaObserver();
			}
		}
	}

	/**
	 * counting of rescanned pictures
	 */
	private long scanCount;

	/**
	 * restored pictures
	 */
	private HashMap<String, Picture> pictures;
}
