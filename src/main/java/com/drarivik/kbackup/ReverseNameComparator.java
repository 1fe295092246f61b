/*
 * Sorts strings in descending order by comparing rhs to lhs, reversing String.compareTo's natural
 * ordering.
 */
package com.drarivik.kbackup;

import java.util.Comparator;

final class ReverseNameComparator implements Comparator {
	ReverseNameComparator(CrashReporter crashReporter) {
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		String file0 = (String) lhs;
		String file1 = (String) rhs;
		return file1.compareTo(file0);
	}
}
