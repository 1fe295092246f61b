/*
 * Orders strings by length, longest first, so sorting puts longer strings ahead; strings of equal
 * length compare as equal.
 */
package com.drarivik.kbackup.backup;

import java.util.Comparator;

final class LongestFirstComparator
	implements Comparator{
	LongestFirstComparator(BackupPicture backuppicture){
	}

	/**
	 * Both arguments are cast to String, so any other element type throws ClassCastException; for
	 * example, "abc" against "ab" gives -1.
	 */
	public final int compare(Object lhs, Object rhs){
		String left = (String)lhs;
		String right = (String)rhs;
		byte order;
		if(left.length() > right.length())
			order = -1;
		else
		if(left.length() < right.length())
			order = 1;
		else
			order = 0;
		return order;
	}
}
