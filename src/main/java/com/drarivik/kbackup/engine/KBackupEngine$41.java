package com.drarivik.kbackup.engine;

class KBackupEngine$41 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$41(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls taskManager.cleanup on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.taskQueue.cleanup();

	}

}
