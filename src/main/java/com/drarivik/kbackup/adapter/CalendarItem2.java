/*
 * Plain data for one calendar event row; the adapter reads title, timestamp and color.
 */
package com.drarivik.kbackup.adapter;

public final class CalendarItem2 extends DetailItem {

    public String title;
    public long timestamp;
    
    public boolean allDay;
    public int color;

}
