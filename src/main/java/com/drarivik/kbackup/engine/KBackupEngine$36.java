package com.drarivik.kbackup.engine;

class KBackupEngine$36 implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      s;

	KBackupEngine$36(KBackupEngine kbackupengine, String[] as) {

		this.engine = kbackupengine;
		this.s = as;

	}

	/**
	 * Deletes the videos named by the array captured at construction.
	 */
	@Override
	public void run() {

		this.engine.appHandler.delete(this.s);

	}

}
