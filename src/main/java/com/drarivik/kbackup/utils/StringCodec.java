package com.drarivik.kbackup.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The form in which account texts (display name, avatar paths) are kept in the preferences:
 * Base64 of their UTF-8 bytes, so any character survives the store. A null text stays null.
 */
public final class StringCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringCodec() {
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * A value that is no Base64 text (stored before it was encoded) is returned as it is.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
