package com.drarivik.kbackup.engine;

class KBackupEngine$43 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$43(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls releaseResources on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.onRunComplete();

	}

}
