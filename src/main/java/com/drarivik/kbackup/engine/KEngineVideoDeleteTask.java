/*
 * When run, passes the path array captured at construction to appHandler.delete; the array
 * reference is stored as given.
 */
package com.drarivik.kbackup.engine;

class KEngineVideoDeleteTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      paths;

	KEngineVideoDeleteTask(KBackupEngine kbackupengine, String[] paths) {

		this.engine = kbackupengine;
		this.paths = paths;

	}

	@Override
	public void run() {

		this.engine.appHandler.delete(this.paths);

	}

}
