/*
 * Holds a contact's display name, email type, a list of email addresses, a list of email ids and a
 * note, and moves them through a Parcel. It implements Parcelable directly instead of extending
 * ItemDataBase, so no timestamp, state or title is written before its own fields.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContactsEmailItem implements Parcelable{
    private String displayName; //name
    private String emailType; // tag
    private List<String> emailAddresses;
    private List<String> emailIds;
    private String note;
    
    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return note;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getEmailType() {
        return emailType;
    }

    public final void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public final List<String> getEmailAddresses() {
        return emailAddresses;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and in the next
     * parcel written.
     */
    public final void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }
    
    public final List<String> getEmailIds() {
        return emailIds;
    }
    
    public final void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }
    
    public ContactsEmailItem() {
    }
    
    public ContactsEmailItem(Parcel in) {
        this.displayName = in.readString();
        this.emailType = in.readString();        
        // Each list is rebuilt with readArrayList, and a null list written by writeList comes back
        // as null, not empty.
        this.emailAddresses = in.readArrayList(String.class.getClassLoader());
        this.emailIds = in.readArrayList(String.class.getClassLoader());
        this.note = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayName);
        out.writeString(emailType);        
        out.writeList(emailAddresses);
        out.writeList(emailIds);
        out.writeString(note);
    }
    
    public static final Creator<ContactsEmailItem> CREATOR = new Creator() { 
        public ContactsEmailItem createFromParcel(Parcel in) { 
            return new ContactsEmailItem(in); 
        } 
        public ContactsEmailItem[] newArray(int size) { 
            return new ContactsEmailItem[size]; 
        } 
    };
}
