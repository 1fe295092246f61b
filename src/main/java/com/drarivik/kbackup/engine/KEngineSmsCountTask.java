/*
 * Wraps the engine's fileScanner.queryCount(false) as a Callable, so the count runs on whichever
 * thread calls call; any exception from the query passes out of call unchanged.
 */
package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

class KEngineSmsCountTask implements Callable {

	final /* synthetic */ KBackupEngine engine;

	KEngineSmsCountTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Counts SMS through queryCount(false); call delegates here.
	 */
	public Integer queryTotal() {

		return this.engine.fileScanner.queryCount(false);

	}

	@Override
	public Object call() throws Exception {
		return this.queryTotal();
	}
}
