package com.drarivik.kbackup.engine;

class KBackupEngine$42 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$42(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls pictureManager.reload on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.appScanner.reload();

	}

}
