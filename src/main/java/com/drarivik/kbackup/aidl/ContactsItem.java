/*
 * Represents one contact, with phone numbers, display name, organization, email addresses, group
 * titles and a numeric id, and serializes it through a Parcel after the shared item fields. The
 * setters store lists by reference, and readArrayList rebuilds them on the receiving side. The
 * write order in writeToParcel and the read order in the Parcel constructor must stay identical.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class ContactsItem extends ItemDataBase {
    private List<String> phoneNumbers;
    private String displayName; //name
    private String organization; //公司
    private List<String> emailAddresses;    
    private List<String> groups; // group title
    
    private int contactId; // 联系人id， 

    public final List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public final void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
    
    /**
     * Appends to the held list, so phoneNumbers must be non-null. After the no-argument
     * constructor it stays null until setPhoneNumbers is called, and after unparceling it is null
     * if a null list was written.
     */
    public final void addPhoneNumber(String phone) {
        phoneNumbers.add(phone);
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getOrganization() {
        return organization;
    }

    public final void setOrganization(String organization) {
        this.organization = organization;
    }

    public final List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public final void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }
    
    public final int getContactId() {
        return contactId;
    }
    
    public final void setContactId(int contactId) {
        this.contactId = contactId;
    }
    public final List<String> getGroups() {
        return groups;
    }
    public final void setGroups(List<String> groups) {
        this.groups = groups;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<ContactsItem> CREATOR = new Creator() { 
        public ContactsItem createFromParcel(Parcel in) { 
            return new ContactsItem(in); 
        } 
        public ContactsItem[] newArray(int size) { 
            return new ContactsItem[size]; 
        } 
    };
    
    public ContactsItem() {
    }
    
    public ContactsItem(Parcel in) {
        super(in);           
        this.phoneNumbers = new ArrayList<String>();
        this.phoneNumbers = in.readArrayList(String.class.getClassLoader());
        this.displayName = in.readString();
        this.organization = in.readString();
        this.emailAddresses = in.readArrayList(String.class.getClassLoader());
        this.groups = in.readArrayList(String.class.getClassLoader());
        // contactId is the last value in the parcel, after the three lists. Moving only one side
        // would make a list's size header be read as the id, or the reverse.
        this.contactId = in.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the base fields first, then phoneNumbers, displayName, organization,
        // emailAddresses, groups and contactId.
        super.writeToParcel(out, flags);
        out.writeList(phoneNumbers);
        out.writeString(displayName);
        out.writeString(organization);        
        out.writeList(emailAddresses);
        out.writeList(groups);
        out.writeInt(contactId);
    }
}
