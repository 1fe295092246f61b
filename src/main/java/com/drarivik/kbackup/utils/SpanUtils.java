/*
 * Static helpers that build Android SpannableStrings styling the first occurrence of a substring
 * with a foreground color, an absolute size in dp, or bold. setColorSpan wraps a plain String and
 * hands it to applyColor, while highlightText applies its size, color and bold spans directly.
 * applyColor and applyLargeSize change the span they are given in place and return that same
 * object. Each search uses indexOf, so later occurrences of the substring are never styled.
 */
package com.drarivik.kbackup.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public final class SpanUtils {

	/**
	 * 设置颜色
	 *
	 * @param sourceStr
	 *            源字符串
	 * @param setStr
	 *            设置颜色的子串
	 * @param color
	 *            设置颜色
	 * @return SpannableString
	 */
	public static SpannableString setColorSpan(final String sourceStr, final String setStr,
			final int color) {
		// Stays null when either argument is null or setStr is not found, whereas applyColor
		// returns its input span in those cases.
		SpannableString result = null;
		if (null != sourceStr && null != setStr) {
			final SpannableString span = new SpannableString(sourceStr);
			final String normalizedStr = sourceStr.toString();
			// This search only decides whether to style; applyColor repeats it on the span's text
			// and finds the same index.
			final int startIndex = normalizedStr.indexOf(setStr);
			if (-1 != startIndex) {
				// Example: sourceStr "Backup 3 files" with setStr "3" gives startIndex 7, so the
				// color covers characters 7 up to 8.
				result = applyColor(span, setStr, color);
			}
		}
		return result;
	}

	public static SpannableString highlightText(final String sourceStr,
			final String setStr, final int size, final int color,
			final boolean isBold) {
		SpannableString result = null;
		if (null != sourceStr && null != setStr) {
			final SpannableString span = new SpannableString(sourceStr);
			final String normalizedStr = sourceStr.toString();
			final int startIndex = normalizedStr.indexOf(setStr);

			if (-1 != startIndex) {
				// A size of -1 skips the size span; any other value is read as dp because the
				// second AbsoluteSizeSpan argument is true.
				if (-1 != size) {
					span.setSpan(new AbsoluteSizeSpan(size, true), startIndex,
							startIndex + setStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				span.setSpan(new ForegroundColorSpan(color), startIndex,
						startIndex + setStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// All three spans share one start and end range, so size, color and bold cover
				// exactly the same characters.
				if (isBold) {
					span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							startIndex, startIndex + setStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				result = span;
			}
		}
		return result;
	}

	/**
	 * 设置颜色
	 * 
	 * @param sourceSpan
	 *            源字符串
	 * @param setStr
	 *            设置颜色的子串
	 * @param color
	 *            设置颜色
	 * @return SpannableString
	 */
	public static SpannableString applyColor(final SpannableString sourceSpan,
			final String setStr, final int color) {
		if (null != sourceSpan && null != setStr) {
			final String normalizedStr = sourceSpan.toString();
			final int startIndex = normalizedStr.indexOf(setStr, 0);
			if (-1 != startIndex) {
				sourceSpan.setSpan(new ForegroundColorSpan(color), startIndex,
						startIndex + setStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Returns the same object it received, so callers can chain applyColor and applyLargeSize
		// on one span.
		return sourceSpan;
	}

	/**
	 * 设置指定字符的大小
	 * 
	 * @param setStr
	 *            指定需要设置大小的字符，null时，不执行操作
	 */
	public static SpannableString applyLargeSize(final SpannableString sourceSpan,
			final String setStr) {
		if (null != sourceSpan && null != setStr) {
			final String normalizedStr = sourceSpan.toString();
			final int startIndex = normalizedStr.indexOf(setStr, 0);
			if (-1 != startIndex) {
				// The size is fixed at 14 dp; EXCLUSIVE_EXCLUSIVE keeps text later inserted at
				// either edge unstyled.
				sourceSpan.setSpan(new AbsoluteSizeSpan(14, true), startIndex,
						startIndex + setStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sourceSpan;
	}

}
