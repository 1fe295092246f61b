/*
 * Passes each progress callback's file path and value straight to the crash reporter's
 * file-progress hook.
 */
package com.drarivik.kbackup;

final class CrashProgressForwarder implements ProgressListener {
	final CrashReporter crashReporter;

	CrashProgressForwarder(CrashReporter crashReporter) {
		this.crashReporter = crashReporter;
	}

	@Override
	public final void onProgress(String filePath, long progress) {
		crashReporter.onFileProgress(filePath, progress);
	}
}
