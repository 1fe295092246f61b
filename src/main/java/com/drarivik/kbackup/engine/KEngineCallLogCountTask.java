/*
 * Callable whose result is the Integer from calendarStore.queryCount(false); call just delegates
 * to queryCount, so a Future for this task yields that count.
 */
package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

class KEngineCallLogCountTask implements Callable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCallLogCountTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	public Integer queryCount() {

		return this.engine.calendarStore.queryCount(false);

	}

	@Override
	public Object call() throws Exception {
		return this.queryCount();
	}
}
