package com.drarivik.kbackup.engine;

class KEnginePictureReloadTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEnginePictureReloadTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls appScanner.reload on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.appScanner.reload();

	}

}
