/*
 * When run, passes the path array captured at construction to appScanner.delete; the array
 * reference is stored as given.
 */
package com.drarivik.kbackup.engine;

class KEnginePictureDeleteTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      paths;

	KEnginePictureDeleteTask(KBackupEngine kbackupengine, String[] paths) {

		this.engine = kbackupengine;
		this.paths = paths;

	}

	@Override
	public void run() {

		this.engine.appScanner.delete(this.paths);

	}

}
