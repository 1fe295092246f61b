package com.drarivik.kbackup.engine;

class KBackupEngine$4 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$4(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Local bookmark scan; the return in catch still lets the finally block run.
	 */
	@Override
	public void run() {

		try {

			long l = System.currentTimeMillis();
			this.engine.bookmarkStore.scan(1024, false,
					true);
			int i = (int) (System.currentTimeMillis() - l);

			this.engine.calling.setLocalScanTime(i);

		}
		catch (Exception exception) {

			return;

		}
		finally {

			// Runs on success and on exception; only the timing is skipped on failure.
			this.engine.markActionState(10, 1);

		}

	}

}
