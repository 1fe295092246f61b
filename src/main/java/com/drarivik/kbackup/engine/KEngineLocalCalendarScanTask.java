/*
 * Scans appDataStore with flag 49152 and records elapsed milliseconds through setLocalScanTime,
 * with no cancel or forceSync check first.
 */
package com.drarivik.kbackup.engine;

class KEngineLocalCalendarScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineLocalCalendarScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			long startTime = System.currentTimeMillis();
			this.engine.appDataStore.scan(49152, false,
					true);
			int scanTime = (int) (System.currentTimeMillis() - startTime);

			this.engine.calling.setLocalScanTime(scanTime);

		}
		catch (Exception exception) {

			return;

		}
		finally {

			// The finally block marks action state 4 even when the catch returns early.
			this.engine.markActionState(4, 1);

		}

	}

}
