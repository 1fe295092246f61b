/*
 * URIs and a projection for the calendars table, built from the resolved authority. Cursor column
 * indexes follow the projection order: id, account type, account name, display name. The sync
 * adapter URI adds caller_is_syncadapter=true.
 */
package com.drarivik.kbackup.backup;

import android.net.Uri;
import android.os.Build;

public final class CalendarsTable
  implements CalendarColumnsCompat, SyncAccountColumns
{
  public static final Uri calendarsUri = Uri.parse("content://" + CalendarAuthority.authority + "/calendars");
  public static final String displayNameField = displayNameColumn;
  public static final String locationColumn = Build.VERSION.SDK_INT >= 14 ? "calendar_location" : "location";
  public static final String[] projection = { "_id", accountTypeColumn, accountNameColumn, displayNameColumn };
  public static final Uri syncAdapterUri = Uri.parse("content://" + CalendarAuthority.authority + "/calendars").buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
}
