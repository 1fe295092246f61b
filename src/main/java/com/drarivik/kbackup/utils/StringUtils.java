/*
 * Static string helpers for checking email and phone formats, parsing numbers, testing for null or
 * empty text, hex-encoding bytes and doubling single quotes. The private constructor and
 * getInstance expose one shared instance even though every method is static.
 */
package com.drarivik.kbackup.utils;

public final class StringUtils {
	private static final StringUtils instance = new StringUtils();

	public static StringUtils getInstance() {
		return instance;
	}

	private StringUtils() {

	}

	public static boolean isValidEmail(final String email) {
		try {
			final String strPattern = "^[a-zA-Z0-9]+([-_\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+(\\.+[a-zA-Z]+)+$";
			return email.trim().matches(strPattern);
		} catch (final Exception e) {
			// Also covers a null email, whose trim call throws, so null is reported as not valid.
			return false;
		}
	}

	/**
	 * Digits only, with an optional leading '+', e.g. "+8613800000000". Null or "" is no number.
	 */
	public static boolean isPhoneNumber(final String value) {
		return value != null && value.matches("^\\+?[0-9]+$");
	}

	public static int parseInt(final String number) throws Exception {
		return Integer.valueOf(number).intValue();
	}

	public static long parseLong(final String number) throws Exception {
		return Long.valueOf(number).longValue();
	}

	public static boolean isEmpty(final String value) {
		return null == value || value.isEmpty();
	}

	/**
	 * Returns null for a null or empty array; for example {0x0A, (byte) 0xFF} becomes "0aff".
	 */
	public static String toHexString(final byte[] bb) {
		String result = null;
		int iIndex;
		final StringBuilder sbBuf = new StringBuilder("");
		if (null != bb && bb.length > 0) {
			for (int i = 0; i < bb.length; i++) {
				int iData = bb[i];
				// Masking with 0xff turns the signed byte into 0 to 255, so -1 gives "ff" instead
				// of "ffffffff".
				iIndex = iData & 0xff;
				final String sTemp = Integer.toHexString(iIndex);
				// Values below 16 produce one hex digit, so a leading '0' keeps every byte at two
				// characters.
				if (sTemp.length() < 2) {
					sbBuf.append(0);
				}
				sbBuf.append(sTemp);
			}
			result = sbBuf.toString();
		}
		return result;
	}
	public static String escapeQuotes(final String text) {
		final String patternStr = "\'";
		final String replaceStr = "\'\'";
		// Doubles each single quote, so it's becomes it''s, the quote form used in SQL string
		// literals; a null text throws.
		return text.replace(patternStr, replaceStr);
	}
}
