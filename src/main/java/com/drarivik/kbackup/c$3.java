package com.drarivik.kbackup;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Case-sensitive prefix match on the file name. The directory is not consulted.
 */
final class c$3 implements FilenameFilter {
	c$3(CrashReporter infactory, String str) {
		this.prefix = str;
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
