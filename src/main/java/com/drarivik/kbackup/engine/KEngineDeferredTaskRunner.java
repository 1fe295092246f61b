/*
 * Calls runDeferredTask on the engine on whichever thread runs this Runnable, with no checks
 * first.
 */
package com.drarivik.kbackup.engine;

class KEngineDeferredTaskRunner implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineDeferredTaskRunner(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		this.engine.runDeferredTask();

	}

}
