package com.drarivik.kbackup.engine;

import java.util.concurrent.Callable;

class KBackupEngine$38 implements Callable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$38(KBackupEngine kbackupengine) {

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
