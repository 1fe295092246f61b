package com.drarivik.kbackup;

/**
 * Forwards each progress update unchanged to the CrashReporter's onFileProgress.
 */
final class c$1 implements ProgressListener {
	final CrashReporter crashReporter;

	c$1(CrashReporter crashReporter) {
		this.crashReporter = crashReporter;
	}

	@Override
	public final void onProgress(String filePath, long progress) {
		crashReporter.onFileProgress(filePath, progress);
	}
}
