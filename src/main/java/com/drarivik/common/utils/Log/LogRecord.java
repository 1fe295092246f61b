/*
 * Holds one log entry's level, tag and message; toString joins them with spaces, as in "2000 tag
 * text".
 */
package com.drarivik.common.utils.Log;

public final class LogRecord {
	public int level;
	public String tag;
	public String message;

	public LogRecord(int level, String tag, String message) {
		this.level = level;
		this.tag = tag;
		this.message = message;
	}

	@Override
	public final String toString() {
		return ("" + this.level + " " + this.tag + " " + this.message);
	}
}
