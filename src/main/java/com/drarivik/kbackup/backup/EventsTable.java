/*
 * Events table URIs under the resolved authority, plus a 19-column projection whose order fixes
 * the cursor column indexes. The version-dependent names come from the three compat interfaces.
 * The sync adapter URI adds caller_is_syncadapter=true.
 */
package com.drarivik.kbackup.backup;

import android.net.Uri;

public final class EventsTable
  implements CalendarColumnsCompat, EventsColumnsCompat, SyncAccountColumns
{
  public static final Uri eventsUri = Uri.parse("content://" + CalendarAuthority.authority + "/events");
  public static final Uri exceptionUri = Uri.parse("content://" + CalendarAuthority.authority + "/exception");
  public static final String[] projection = { "_id", "calendar_id", accountTypeColumn, accountNameColumn, "dtstart", "dtend", "duration", "eventTimezone", "allDay", "rrule", "title", "description", accessLevelColumn, "ownerAccount", "organizer", "guestsCanModify", originalIdColumn, "lastDate", displayNameColumn };
  public static final Uri syncAdapterUri = Uri.parse("content://" + CalendarAuthority.authority + "/events").buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
}
