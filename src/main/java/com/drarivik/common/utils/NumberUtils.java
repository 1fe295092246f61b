/*
 * Parses decimal text to int or long, returning 0 instead of throwing when the text is null,
 * empty, malformed or out of range, e.g. "2147483648" for an int.
 */
package com.drarivik.common.utils;

import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;

public final class NumberUtils {

    public static int parseInt(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                // Only parseInt trims, so " 42 " gives 42 here but 0 from parseLong.
                text = text.trim();
                return Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }

        return 0;
    }

    public static long parseLong(String text) {
        long lResult = 0;

        if (!TextUtils.isEmpty(text)) {
            try {
                lResult = Long.parseLong(text);
            } catch (NumberFormatException ignored) {
            }
        }
        return lResult;
    }

    public static long parseLongOrLog(String text, String tag) {
        long lResult = 0;

        if (!TextUtils.isEmpty(text)) {
            try {
                lResult = Long.parseLong(text);
            } catch (NumberFormatException e) {
                // Same result as parseLong, but the parse failure is logged under the caller's
                // tag.
                KLog.logThrowable(tag, e);
            }
        }
        return lResult;
    }

}
