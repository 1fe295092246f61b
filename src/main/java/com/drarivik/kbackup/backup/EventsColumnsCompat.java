/*
 * Column name for the original event id, chosen once by API level 14.
 */
package com.drarivik.kbackup.backup;

import android.os.Build;

public abstract interface EventsColumnsCompat
{
  public static final String originalIdColumn = Build.VERSION.SDK_INT >= 14 ? "original_id" : "originalEvent";
}
