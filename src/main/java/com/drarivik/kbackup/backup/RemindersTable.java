/*
 * Reminders table URI under the resolved calendar authority, plus a projection of id, event id and
 * minutes.
 */
package com.drarivik.kbackup.backup;

import android.net.Uri;

public final class RemindersTable
  implements EventsColumnsCompat
{
  public static final Uri remindersUri = Uri.parse("content://" + CalendarAuthority.authority + "/reminders");
  public static final String[] projection = { "_id", "event_id", "minutes" };
}
