/*
 * Rechecks one picture path against the media store. The handler's run only resubmits the task to
 * the owner's executor, and the executor's run does the work. Added files are scanned if the store
 * lacks them; for other events a vanished file is deleted from the store and a present one is
 * rescanned.
 */
package com.drarivik.kbackup.observer;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.ImageHelper;

import java.io.File;

final class DelayedFileTask implements Runnable {
	final PictureDirWatcher owner;
	private final File file;
	private final boolean removeFromMedia;
	private boolean submitted;
	
    public DelayedFileTask(PictureDirWatcher owner, File file, boolean removeFromMedia) {
    	this.owner = owner;
        this.file = file;
        this.removeFromMedia = removeFromMedia;
    }
    
    @Override
    public void run() {
    	try {
			if (submitted) {
				if (removeFromMedia) {
					if (!ImageHelper.existsByPath(KBackupApplication.mContext, file.getAbsolutePath())) {
						BackupPicture.notifyMediaScanner(file);
					}
				} else {
					if (!file.exists()) {
						ImageHelper.deleteByPath(KBackupApplication.mContext, file.getAbsolutePath());
					} else {
						BackupPicture.notifyMediaScanner(file);
					}
				}
			} else {
				// 延时30s运行线程
				submitted = true;
				owner.executor.submit(this);
				
			}
		} catch (Exception e) {
		}
    }
}
