/*
 * Receives per-picture events during a picture restore and forwards them to BackupPicture's
 * reporter under type code 12. On success it adds to the caller's running totals and counts map,
 * remembers the restored path of category-one pictures, and inserts the picture into the system. A
 * failure is reported with the name and file size in the failed columns.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.common.utils.SparseLongArray;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.net.PictureTransferListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PictureRestoreCallback
	implements PictureTransferListener{
	private final BackupPicture backupPicture;
	private final SparseLongArray stats;
	/**
	 * Caller-owned map; each success adds 1 under key "0" through BackupPicture.addCount.
	 */
	private final Map counts;

	PictureRestoreCallback(BackupPicture backuppicture, SparseLongArray sparselongarray, Map map){
		backupPicture = backuppicture;
		stats = sparselongarray;
		counts = map;
	}

	public final void onPictureDone(Picture picture){
		backupPicture.reporter.onMessage(12, picture.getName());
	}

	public final void onPictureProgress(Picture picture, long l, long l1){
		// The two progress numbers are passed to onFileProgress in reverse order, l1 before l.
		backupPicture.reporter.onFileProgress(12, picture.getName(), l1, l);
	}

	public final void onPictureResult(Picture picture, int i){
		// Result 0 is success: slot 0 adds getFileSize and slot 1 counts items.
		if(i == 0){
			stats.put(0, stats.get(0) + picture.getFileSize());
			stats.put(1, stats.get(1) + 1L);
			BackupPicture.addCount(counts, "0", 1);
			if(picture.isCategoryOne())
				backupPicture.listNewSdcardRestorePicturePathSet.add(picture.getRemark());
			backupPicture.insertPictureToSys(picture);
			List<String> arraylist = new ArrayList<String>(1);
			ArrayList<String> arraylist1 = new ArrayList<String>(1);
			arraylist.add(picture.getName());
			// One-element name lists: the succeeded list holds the name and the failed list is
			// empty; the failure branch swaps the lists and moves the size into the failed column.
			backupPicture.reporter.onItemDetail(12, 1, 0, picture.getFileSize(), 0L, arraylist, arraylist1);
		} else {
			ArrayList<String> arraylist2 = new ArrayList<String>(1);
			List<String> arraylist3 = new ArrayList<String>(1);
			arraylist3.add(picture.getName());
			backupPicture.reporter.onItemDetail(12, 0, 1, 0L, picture.getFileSize(), arraylist2, arraylist3);
		}
		// Every result, success or not, is also reported with its raw result code.
		backupPicture.reporter.onMessageCode(12, picture.getName(), i);
	}
}
