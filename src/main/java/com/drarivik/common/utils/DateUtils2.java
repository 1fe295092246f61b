package com.drarivik.common.utils;

import java.util.Calendar;

public final class DateUtils2 {

  /**
   * Calendar days from start to end, counted on the local calendar, e.g. 23:00 and 01:00 the next
   * day are 1 apart. Negative when end lies before start.
   */
  public static int daysBetween(Calendar start, Calendar end) {
    Calendar from = (Calendar) start.clone();
    Calendar to = (Calendar) end.clone();
    clearTime(from);
    clearTime(to);
    long fromDay = (from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET)) / 86400000L;
    long toDay = (to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET)) / 86400000L;
    return (int) (toDay - fromDay);
  }

  private static void clearTime(Calendar c) {
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
  }
}
