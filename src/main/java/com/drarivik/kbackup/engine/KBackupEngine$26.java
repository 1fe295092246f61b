package com.drarivik.kbackup.engine;

class KBackupEngine$26 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$26(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls runScheduledTask on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.runBackupCycle();

	}

}
