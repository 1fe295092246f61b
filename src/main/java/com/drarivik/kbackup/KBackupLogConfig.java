/*
 * Supplies logging locations to the common logger. getLogDir picks a per-process directory name
 * from ProcessState. The internal error directory sits under the app's files dir, and the external
 * log directory under AppInfoUtils.getExternalDataDir(). Both full paths are computed on first use
 * and cached in the singleton.
 */
package com.drarivik.kbackup;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.LogConfig;

import java.io.File;

public final class KBackupLogConfig implements LogConfig {

	private static KBackupLogConfig ins;

	private String errorDir = null;
	private String logDir = null;

	private KBackupLogConfig() {
	}

	public synchronized static KBackupLogConfig getInstance() {
		if (ins == null) {
			ins = new KBackupLogConfig();
		}
		return ins;
	}

	@Override
	public Context getContext() {
		return KBackupApplication.getInstance();
	}

	@Override
	public String getLogDir() {
		// Null when no ProcessState flag is set.
		String dir = null;
		if (ProcessState.isUiProcess()) {
			dir = "android_ui_log";
		} else if (ProcessState.isServiceProcess()) {
			dir = "android_service_log";
		} else if (ProcessState.isFeedbackProcess()) {
			dir = "android_crash_log";
		}
		return dir;
	}

	@Override
	public String getInternalLogDir() {
		if (this.errorDir == null) {
			String filePath = null;
			final File file = KBackupApplication.getInstance().getFilesDir();
			if (file != null) {
				filePath = file.getPath();
			}
			// Fallback used when getFilesDir returns null or an empty path.
			if (TextUtils.isEmpty(filePath)) {
				filePath = "/data/data/"
						+ KBackupApplication.getInstance().getPackageName()
						+ "/files";
			}
			this.errorDir = filePath + "/error";
		}
		return this.errorDir;
	}

	@Override
	public String getExternalLogDir() {
		if (this.logDir == null) {
			final String sdcardDataDir = AppInfoUtils.getExternalDataDir();
			if (null != sdcardDataDir) {
				final String dir = sdcardDataDir + "/log/";
				final File dirFile = new File(dir);
				// A regular file at the log path is deleted and replaced by a directory. mkdir
				// creates only the last level; its parent comes from getExternalDataDir, which
				// already ran mkdirs.
				if (!dirFile.exists() || dirFile.isFile()) {
					dirFile.delete();
					dirFile.mkdir();
				}
				// Cached only when the directory exists, so a failed attempt is tried again on the
				// next call.
				if (dirFile.exists() && dirFile.isDirectory()) {
					this.logDir = dir;
				}
			}
		}
		return this.logDir;
	}
}
