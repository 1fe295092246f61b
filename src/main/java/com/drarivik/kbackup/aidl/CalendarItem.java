/*
 * Holds one calendar event and moves it across a Parcel after the shared item fields: a title,
 * start time, color and annual flag, plus a calendar key and a sync id. The constructor and
 * writeToParcel must keep the same order of these six fields. toString prints the same six fields.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

public class CalendarItem extends ItemDataBase {
    
    private String eventTitle;//日程标题
    private long startTime; //日程时间，
    private int color;
    private boolean annual; //每年可能会触发一次
    
    private String calendarUniqueKey;
    private String syncId;

    public final String getEventTitle() {
        return eventTitle;
    }

    public final void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }
    
    public final long getStartTime() {
        return startTime;
    }    

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final boolean isAnnual() {
        return annual;
    }

    public final void setAnnual(boolean annual) {
        this.annual = annual;
    }

    public final String getCalendarUniqueKey() {
        return calendarUniqueKey;
    }

    public final void setCalendarUniqueKey(String calendarUniqueKey) {
        this.calendarUniqueKey = calendarUniqueKey;
    }
    
    public static final Creator<CalendarItem> CREATOR = new Creator() { 
        public CalendarItem createFromParcel(Parcel in) { 
            return new CalendarItem(in); 
        } 
        public CalendarItem[] newArray(int size) { 
            return new CalendarItem[size]; 
        } 
    };
    
    public CalendarItem() {
    }
    
    public CalendarItem(Parcel in) {
        super(in);          
        this.eventTitle = in.readString();
        this.startTime = in.readLong();
        this.color = in.readInt();
        // The boolean travels as one byte. writeToParcel writes 1 for true and 0 for false, and
        // here only a byte equal to 1 reads as true, so any other value gives false.
        this.annual = in.readByte() == 1;
        this.calendarUniqueKey = in.readString();
        this.syncId = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(eventTitle);
        out.writeLong(startTime);
        out.writeInt(color);
        out.writeByte((byte) (annual ? 1 : 0));
        out.writeString(calendarUniqueKey);
        out.writeString(syncId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {  
        // The output labels annual as isAnnualy and ends with a comma before the closing brace,
        // e.g.
        // {title=Meeting,start=0,color=0,isAnnualy=false,calendarUniqueKey=null,syncId=null,}.
        return "{title=" + eventTitle  
                + ",start=" + startTime  
                + ",color=" + color  
                + ",isAnnualy=" + annual
                + ",calendarUniqueKey=" + calendarUniqueKey
                + ",syncId=" + syncId
                + ",}";  
      }
    
    /**
     * syncId has only this setter, so its value reaches other code only through writeToParcel and
     * toString.
     */
    public final void setSyncId(String id){
        this.syncId = id;
    }
}
