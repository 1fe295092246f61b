/*
 * Watches one path and, on each write-close, move or delete event, asks the backup manager from
 * the service locator to handle the changed path under the rule given at construction.
 */
package com.drarivik.kbackup.observer;

import android.os.FileObserver;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.engine.EngineServiceLocator;

public class MusicFileObserver extends FileObserver {
	
	private MusicBackupManager backupManager = EngineServiceLocator.getInstance().getSyncService();
	private PackageRule packageRule;

	public MusicFileObserver(String path, PackageRule packageRule) {
		super(path);
		this.packageRule = packageRule;
	}
    
	/**
	 * These values equal the FileObserver constants for the same events; the switch compares the
	 * whole mask, so a mask with any extra bit set matches no case and is ignored.
	 */
	private final static int IN_MOVE_SELF = 2048;
	private final static int IN_MOVED_FROM = 64;
	private final static int IN_MOVED_TO = 128;
	private final static int IN_CLOSE_WRITE = 8;
	private static final int IN_DELETE = 512;

	@Override
	public void onEvent(int event, String path) {
		// Report files that were written, moved or deleted
		switch (event) {
		case IN_CLOSE_WRITE:
		case IN_MOVED_FROM:
		case IN_MOVED_TO:
		case IN_DELETE:
		case IN_MOVE_SELF:
			backupManager.handlePackageUpdate(path, packageRule);
			break;
		default:
			break;
		}
	}

}
