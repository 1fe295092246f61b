package com.drarivik.kbackup.engine;

class KBackupEngine$2 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$2(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Local calendar scan; the return in catch still lets the finally block run.
	 */
	@Override
	public void run() {

		try {

			long l = System.currentTimeMillis();
			this.engine.appDataStore.scan(49152, false,
					true);
			int i = (int) (System.currentTimeMillis() - l);

			this.engine.calling.setLocalScanTime(i);

		}
		catch (Exception exception) {

			return;

		}
		finally {

			// Runs on success and on exception; only the timing is skipped on failure.
			this.engine.markActionState(4, 1);

		}

	}

}
