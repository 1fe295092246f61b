/*
 * Represents one call log entry, with its phone numbers, contact name, time, type and note, and
 * carries it through a Parcel after the shared item fields. The number list is either supplied by
 * setNumbers or rebuilt from the parcel, and addNumber appends to whichever list is held.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class CalllogItem extends ItemDataBase {
    private List<String> numbers;
    private String contactName;
    private long callTime; //call log date
    private int callType; //call log type
    private String callNote; //call log note
    
    public final List<String> getNumbers() {
        return numbers;
    }

    /**
     * The list is stored as passed, so addNumber also changes the caller's list, and the caller's
     * later edits show up here.
     */
    public final void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }
    
    /**
     * A list must already be held: after the no-argument constructor, numbers stays null until
     * setNumbers runs.
     */
    public final void addNumber(String number) {
        this.numbers.add(number);
    }

    public final String getContactName() {
        return contactName;
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public final long getCallTime() {
        return callTime;
    }

    public final void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public final int getCallType() {
        return callType;
    }

    public final void setCallType(int callType) {
        this.callType = callType;
    }

    public final String getCallNote() {
        return callNote;
    }

    public final void setCallNote(String callNote) {
        this.callNote = callNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<CalllogItem> CREATOR = new Creator() { 
        public CalllogItem createFromParcel(Parcel in) { 
            return new CalllogItem(in); 
        } 
        public CalllogItem[] newArray(int size) { 
            return new CalllogItem[size]; 
        } 
    };
    
    public CalllogItem() {
    }
    
    public CalllogItem(Parcel in) {
        super(in);           
        this.numbers = new ArrayList<String>();
        // A null list written by writeList reads back as null, and addNumber cannot then be used
        // on this item.
        this.numbers = in.readArrayList(String.class.getClassLoader());
        this.contactName = in.readString();
        this.callTime = in.readLong();
        this.callType = in.readInt();
        this.callNote = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(numbers);
        out.writeString(contactName);
        out.writeLong(callTime);        
        out.writeInt(callType);
        out.writeString(callNote);       
    }
}
