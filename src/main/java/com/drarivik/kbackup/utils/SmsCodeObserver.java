package com.drarivik.kbackup.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of a received message.
 */
public final class SmsCodeObserver {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    /**
     * The first run of digits in the text; null when there is none.
     */
    public static String extractDigits(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = DIGITS.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
