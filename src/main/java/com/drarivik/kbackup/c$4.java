package com.drarivik.kbackup;

import java.util.Comparator;

/**
 * Reverse natural order of strings, e.g. "b" sorts before "a".
 */
final class c$4 implements Comparator {
	c$4(CrashReporter infactory) {
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		String file0 = (String) lhs;
		String file1 = (String) rhs;
		return file1.compareTo(file0);
	}
}
