package com.drarivik.kbackup.backup;

import java.util.Comparator;

/**
 * Orders strings longest first, and equal lengths compare as equal, so "abc" sorts before "ab".
 * Non-String arguments throw ClassCastException.
 */
final class BackupPicture$1
	implements Comparator{
	BackupPicture$1(BackupPicture backuppicture){
	}

	public final int compare(Object obj1, Object obj2){
		String s = (String)obj1;
		String s1 = (String)obj2;
		byte byte0;
		if(s.length() > s1.length())
			byte0 = -1;
		else
		if(s.length() < s1.length())
			byte0 = 1;
		else
			byte0 = 0;
		return byte0;
	}
}
