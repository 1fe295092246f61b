/*
 * Holds one alarm's time, label, repeat days, ringtone and URI on top of the shared item fields,
 * and moves them across a Parcel. The Parcel constructor reads in exactly the order writeToParcel
 * writes: base fields through super, then title, alarmTime, label, the repeatDays list, ringtone
 * and alarmUri. Changing the order on one side without the other shifts every later field.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

import java.util.List;

public class AlarmclockItem extends ItemDataBase {    
    private String alarmTime; //闹钟时间
    private String label;  //标签
    private List<String> repeatDays;  //重复时间
    private String ringtone;  //铃音
    private String alarmUri;

    public final String getAlarmTime() {
        return alarmTime;
    }

    public final void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final List<String> getRepeatDays() {
        return repeatDays;
    }

    public final void setRepeatDays(List<String> repeatDays) {
        this.repeatDays = repeatDays;
    }

    public final String getRingtone() {
        return ringtone;
    }

    public final void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public final String getAlarmUri() {
        return alarmUri;
    }

    public final void setAlarmUri(String alarmUri) {
        this.alarmUri = alarmUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<AlarmclockItem> CREATOR = new Creator() { 
        public AlarmclockItem createFromParcel(Parcel in) { 
            return new AlarmclockItem(in); 
        } 
        public AlarmclockItem[] newArray(int size) { 
            return new AlarmclockItem[size]; 
        } 
    };
    
    public AlarmclockItem() {
    }
    
    /**
     * CREATOR calls this; super(in) must run first because the base fields sit at the front of the
     * parcel.
     */
    public AlarmclockItem(Parcel in) {
        super(in);
        this.title = in.readString();
        this.alarmTime = in.readString();
        this.label = in.readString();
        // readArrayList rebuilds the list that writeList wrote, so a null list on the writing side
        // comes back as null rather than empty.
        this.repeatDays = in.readArrayList(String.class.getClassLoader());
        this.ringtone = in.readString();
        this.alarmUri = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first so that super(in) in the Parcel constructor finds them at the
        // start.
        super.writeToParcel(out, flags);
        out.writeString(title);
        out.writeString(alarmTime);
        out.writeString(label);
        out.writeList(repeatDays);
        out.writeString(ringtone);
        out.writeString(alarmUri);
    }
}
