/*
 * Treats a string as empty when it is null or zero length.
 */
package com.drarivik.common.utils;

public final class StringUtils {

  public static boolean isEmpty(String aString) {
    return aString == null || aString.length() <= 0;
  }
}
