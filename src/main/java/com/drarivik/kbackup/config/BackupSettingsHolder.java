/*
 * Builds the shared BackupSettings once, when this class is first initialized, from
 * BackupSettings.appContext.
 */
package com.drarivik.kbackup.config;

final class BackupSettingsHolder {
	
	static final BackupSettings INSTANCE = new BackupSettings(BackupSettings.appContext);
}
