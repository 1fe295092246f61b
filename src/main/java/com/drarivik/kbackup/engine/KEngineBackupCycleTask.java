package com.drarivik.kbackup.engine;

class KEngineBackupCycleTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineBackupCycleTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls runBackupCycle on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.runBackupCycle();

	}

}
