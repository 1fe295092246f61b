package com.drarivik.kbackup.engine;

class KBackupEngine$33 implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      s;

	KBackupEngine$33(KBackupEngine kbackupengine, String[] as) {

		this.engine = kbackupengine;
		this.s = as;

	}

	/**
	 * Deletes the pictures named by the array captured at construction.
	 */
	@Override
	public void run() {

		this.engine.appScanner.delete(this.s);

	}

}
