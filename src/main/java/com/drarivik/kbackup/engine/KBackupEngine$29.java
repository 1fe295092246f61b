package com.drarivik.kbackup.engine;

class KBackupEngine$29 implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ boolean       force;
	final /* synthetic */ int           mode;
	final /* synthetic */ boolean       notify;

	KBackupEngine$29(KBackupEngine kbackupengine, int i, boolean flag,
			boolean flag1) {

		this.engine = kbackupengine;
		this.mode = i;
		this.force = flag;
		this.notify = flag1;

	}

	/**
	 * pendingScan is cleared before the scan runs, with the arguments captured at construction.
	 */
	@Override
	public void run() {

		this.engine.avatarUpdating = false;
		this.engine.scanForChanges(this.mode, this.force,
				this.notify);

	}

}
