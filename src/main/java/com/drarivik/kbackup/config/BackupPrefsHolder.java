/*
 * Builds the BackupPrefs singleton from BackupPrefs.appContext when this class first loads.
 */
package com.drarivik.kbackup.config;

final class BackupPrefsHolder {
	static final BackupPrefs instance = new BackupPrefs(BackupPrefs.appContext);
}
