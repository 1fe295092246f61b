/*
 * Holds a timestamp and a label through setters only; the class offers no getters to read them
 * back.
 */
package com.drarivik.kbackup.aidl;

public final class TaskMeta {
	private long timestamp;
	private String label;

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
}
