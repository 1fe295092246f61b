package com.drarivik.kbackup.engine;

class KEngineRefreshAllTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineRefreshAllTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls onRunComplete on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.onRunComplete();

	}

}
