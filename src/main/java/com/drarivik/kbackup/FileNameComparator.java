/*
 * Orders File objects by name only, using case-sensitive String.compareTo and ignoring parent
 * directories; other argument types throw ClassCastException.
 */
package com.drarivik.kbackup;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
	FileNameComparator(CrashReporter crashReporter) {
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File file0 = (File) lhs;
		File file1 = (File) rhs;
		return file0.getName().compareTo(file1.getName());
	}
}
