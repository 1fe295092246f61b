package com.drarivik.kbackup.engine;

class KEngineSyncStateRefreshTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineSyncStateRefreshTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls refreshSyncState on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.refreshSyncState();

	}

}
