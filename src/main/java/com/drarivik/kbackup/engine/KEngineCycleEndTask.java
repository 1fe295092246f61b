package com.drarivik.kbackup.engine;

class KEngineCycleEndTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCycleEndTask(KBackupEngine kbackupengine) {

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
