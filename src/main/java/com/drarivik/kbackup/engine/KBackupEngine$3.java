package com.drarivik.kbackup.engine;

class KBackupEngine$3 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$3(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Local alarm scan; the return in catch still lets the finally block run.
	 */
	@Override
	public void run() {

		try {

			long l = System.currentTimeMillis();
			this.engine.alarmManager.scan(4096, false,
					true);
			int i = (int) (System.currentTimeMillis() - l);

			this.engine.perfDetector.setLocalScanTime(i);

		}
		catch (Exception exception) {

			return;

		}
		finally {

			// Runs on success and on exception; only the timing is skipped on failure.
			KBackupEngine.access$4600(this.engine, 9, 1);

		}

	}

}
