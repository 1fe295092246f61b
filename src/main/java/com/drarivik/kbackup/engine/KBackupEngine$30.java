package com.drarivik.kbackup.engine;

class KBackupEngine$30 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$30(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls runDeferredTask on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.runDeferredTask();

	}

}
