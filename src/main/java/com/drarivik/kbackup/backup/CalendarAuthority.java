/*
 * Picks the calendar provider authority once at class load, switching at API level 8.
 */
package com.drarivik.kbackup.backup;

import android.os.Build;

@SuppressWarnings("deprecation")
public final class CalendarAuthority
{
  public static String authority;

  static
  {
    if (Build.VERSION.SDK_INT >= 8)
    {
      authority = "com.android.calendar";
    }
    else
    {
      authority = "calendar";
    }
  }
}
