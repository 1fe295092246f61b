/*
 * Resolves calendar column names once at class load: API 14 and later get the first name of each
 * pair, older releases the second. Implementing classes read them as inherited constants.
 */
package com.drarivik.kbackup.backup;

import android.os.Build;

public abstract interface CalendarColumnsCompat
{
  public static final String accessLevelColumn = Build.VERSION.SDK_INT >= 14 ? "calendar_access_level" : "access_level";
  public static final String colorColumn = Build.VERSION.SDK_INT >= 14 ? "calendar_color" : "color";
  public static final String displayNameColumn = Build.VERSION.SDK_INT >= 14 ? "calendar_displayName" : "displayName";
  public static final String organizerRespondColumn = Build.VERSION.SDK_INT >= 14 ? "canOrganizerRespond" : "organizerCanRespond";
  public static final String timeZoneColumn = Build.VERSION.SDK_INT >= 14 ? "calendar_timezone" : "timezone";
}
