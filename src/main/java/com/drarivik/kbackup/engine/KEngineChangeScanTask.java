package com.drarivik.kbackup.engine;

class KEngineChangeScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ boolean       force;
	final /* synthetic */ int           mode;
	final /* synthetic */ boolean       notify;

	KEngineChangeScanTask(KBackupEngine kbackupengine, int mode, boolean force,
			boolean notify) {

		this.engine = kbackupengine;
		this.mode = mode;
		this.force = force;
		this.notify = notify;

	}

	/**
	 * avatarUpdating is cleared before the scan runs, with the arguments captured at construction.
	 */
	@Override
	public void run() {

		this.engine.avatarUpdating = false;
		this.engine.scanForChanges(this.mode, this.force,
				this.notify);

	}

}
