/*
 * Lets File.list or listFiles keep only entries whose names start with the constructor's prefix;
 * matching is case-sensitive and ignores the directory.
 */
package com.drarivik.kbackup;

import java.io.File;
import java.io.FilenameFilter;

final class FileNamePrefixFilter implements FilenameFilter {
	FileNamePrefixFilter(CrashReporter crashReporter, String prefix) {
		this.prefix = prefix;
	}

	final String prefix;

	@Override
	public final boolean accept(File dir, String filename) {
		if (filename.startsWith(prefix)) {
			return true;
		}
		return false;
	}
}
