/*
 * Walks the locally recorded pictures on a background thread, marks the ones whose image cannot be
 * fully decoded as invalid, and deletes their picture and state rows by system id. The loop ends
 * early once BackupPicture's isRunning flag is true, and the check is recorded as done only when
 * isRunning is false at the end. The client callback is notified only when at least one id was
 * collected.
 */
package com.drarivik.kbackup.backup;

import android.os.RemoteException;
import android.os.SystemClock;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.utils.BitmapUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PictureIntegrityCheckThread extends Thread{
	private final BackupPicture backupPicture;

	PictureIntegrityCheckThread(BackupPicture backuppicture){
		backupPicture = backuppicture;
	}

	public final void run(){
		List<Picture> list;
		try{
			list = backupPicture.pictureDatabase.queryLocalPictures();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// A failed query counts as an empty list: nothing is checked, deleted or recorded as
			// done.
			list = null;
		}
		if(list != null && list.size() != 0){
			Set<Long> set = new HashSet<Long>();
			for(Picture picture : list){
				if(backupPicture.isRunning)
					break;
				// The value checked for decoding and marked invalid is the one returned by
				// getHashValue.
				String path = picture.getHashValue();
				// drop records whose image file is incomplete
				if(!BitmapUtil.canDecodeImage(path)){
					KLog.info(KLogFeature.alone, "Not a complete image file:" + path);
					backupPicture.fileValidator.markInvalid(path);
					// The system id identifies rows for both deletes; the set drops
					// duplicates.
					set.add(picture.getSystemId());
				}
				// Sleeps 20 ms after each picture, so e.g. 1000 pictures take at least 20 seconds.
				SystemClock.sleep(20L);
			}
			// Both deletes run even when the loop was cut short, so pictures found invalid before
			// the stop are still removed.
			backupPicture.pictureDatabase.deletePictures(set);
			backupPicture.pictureDatabase.deletePictureStates(set);
			if(!backupPicture.isRunning)
				backupPicture.pictureDatabase.markIntegrityChecked();
			if(backupPicture.callback != null && set.size() > 0){
				try
				{
					backupPicture.callback.notifyChanged();
				}
				catch(RemoteException remoteexception)
				{
				}
			}
		}
	}
}
