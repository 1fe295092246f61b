/*
 * Builds the attendees table URI from the calendar authority chosen at class load.
 */
package com.drarivik.kbackup.backup;

import android.net.Uri;

public final class AttendeesTable
  implements EventsColumnsCompat
{
  public static final Uri attendeesUri = Uri.parse("content://" + CalendarAuthority.authority + "/attendees");
}
