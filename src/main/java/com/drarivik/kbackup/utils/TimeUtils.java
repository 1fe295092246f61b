/*
 * Parses "yyyy-MM-dd HH:mm:ss" text in the default time zone into epoch milliseconds; null or
 * unparsable input gives -1.
 */
package com.drarivik.kbackup.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {
	public static long parseTime(final String str) {
		long time = -1;
		try {
			final SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			final Date date = df.parse(str);
			time = date.getTime();
		} catch (final Exception e) {

		}
		return time;
	}
}
