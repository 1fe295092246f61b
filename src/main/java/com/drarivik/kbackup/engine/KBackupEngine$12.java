package com.drarivik.kbackup.engine;

class KBackupEngine$12 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$12(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls refreshStatus on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.refreshSyncState();

	}

}
