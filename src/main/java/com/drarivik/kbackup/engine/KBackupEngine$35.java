package com.drarivik.kbackup.engine;

class KBackupEngine$35 implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ String[]      s;

	KBackupEngine$35(KBackupEngine kbackupengine, String[] as) {

		this.engine = kbackupengine;
		this.s = as;

	}

	/**
	 * Deletes the music named by the array captured at construction.
	 */
	@Override
	public void run() {

		this.engine.appBackup.delete(this.s);

	}

}
