/*
 * Scans bookmarkStore with flag 1024 and records elapsed milliseconds through setLocalScanTime,
 * with no cancel or forceSync check first.
 */
package com.drarivik.kbackup.engine;

class KEngineLocalBookmarkScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineLocalBookmarkScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			long startTime = System.currentTimeMillis();
			this.engine.bookmarkStore.scan(1024, false,
					true);
			int scanTime = (int) (System.currentTimeMillis() - startTime);

			this.engine.calling.setLocalScanTime(scanTime);

		}
		catch (Exception exception) {

			return;

		}
		finally {

			// The finally block marks action state 10 even when the catch returns early.
			this.engine.markActionState(10, 1);

		}

	}

}
