package com.drarivik.kbackup.engine;

class KBackupEngine$24 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$24(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls handlePendingTasks on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.onRunComplete();

	}

}
