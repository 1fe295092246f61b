/*
 * When run, passes the path array captured at construction to appBackup.delete; the array
 * reference is stored as given.
 */
package com.drarivik.kbackup.engine;

class KEngineMusicDeleteTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      paths;

	KEngineMusicDeleteTask(KBackupEngine kbackupengine, String[] paths) {

		this.engine = kbackupengine;
		this.paths = paths;

	}

	@Override
	public void run() {

		this.engine.appBackup.delete(this.paths);

	}

}
