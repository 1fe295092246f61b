/*
 * Listens to picture uploads and forwards each event to the BackupPicture reporter under type 12.
 * It also adds the running totals into the SparseLongArray it was given, which it shares with its
 * creator.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.common.utils.SparseLongArray;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.net.PictureTransferListener;

/**
 * Backup listener. Slots 0/1 hold the total and count of successes, 2/3 the compressed subset, and
 * 4/5 are reduced on -20.
 */
final class PictureBackupCallback
	implements PictureTransferListener{
	private final BackupPicture backupPicture;
	private final SparseLongArray stats;

	PictureBackupCallback(BackupPicture backuppicture, SparseLongArray sparselongarray){
		backupPicture = backuppicture;
		stats = sparselongarray;
	}

	public final void onPictureDone(Picture picture){
		backupPicture.reporter.onMessageSize(12, picture.getName(), 0L);
	}

	public final void onPictureProgress(Picture picture, long l, long l1){
		backupPicture.reporter.onFileDetail(12, picture.getName(), l1, l, -1L);
	}

	public final void onPictureResult(Picture picture, int i){
		// Only result 0 changes slots 0 to 3 and the picture record.
		if(i == 0){
			stats.put(0, stats.get(0) + picture.getFileSize());
			stats.put(1, stats.get(1) + 1L);
			if(picture.isCategoryOne()){
				stats.put(2, stats.get(2) + picture.getFileSize());
				stats.put(3, stats.get(3) + 1L);
			}
			// The stored record is updated before the batch detail reports this file as one
			// success.
			backupPicture.updatePictureRecord(picture);
			backupPicture.reporter.onBatchDetail(12, 1, 0, picture.getFileSize(), 0L, null, null);
		} else if(i == -20){
			stats.put(4, stats.get(4) - picture.getFileSize());
			stats.put(5, stats.get(5) - 1L);
			backupPicture.reporter.onSizeStateUpdate(0, 1, picture.getFileSize(), i);
		}
		// Sent for every result code, success or not.
		backupPicture.reporter.onBatchMessage(12, picture.getName(), i);
	}
}
