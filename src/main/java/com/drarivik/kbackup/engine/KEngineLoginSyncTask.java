package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.ScanSourceReporter;

import java.util.ArrayList;

class KEngineLoginSyncTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineLoginSyncTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		// Like the auto update flow, but records source 4 and does not check forceSync or invoke a
		// callback.
		ArrayList arraylist = new ArrayList();

		ScanSourceReporter.getInstance()
				.setSource((byte) 4);
		this.engine.runFullSync(arraylist);
		this.engine.awaitScanTasks();
		this.engine.submitScanTasks(arraylist);

	}

}
