/*
 * Public label and count pair used in BackupCategory item lists, starting with an empty label and
 * a count of zero.
 */
package com.drarivik.kbackup.net.request;

public final class LabeledCount {

	public String label = "";
	public int count = 0;
	
}
