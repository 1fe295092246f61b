/*
 * Wraps TextUtils.isEmpty, which is true for null or for a zero-length string.
 */
package com.drarivik.user.core.util;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {}

    private static final StringUtils INSTANCE = new StringUtils();

    /**
     * 是否为空字符串（null或者空）
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

}
