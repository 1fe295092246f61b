package com.drarivik.kbackup.engine;

class KBackupEngine$28 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$28(KBackupEngine kbackupengine) {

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
