/*
 * Carries an intimacy level with a peer name and number through a Parcel, after the shared item
 * fields. Its three private fields have no accessors, so in this class only the Parcel constructor
 * sets them.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

public class IntimacyItem extends ItemDataBase {    
    private int intimacyLevel;
    private String peerName; //peer name
    private String peerNumber; //peer number
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<IntimacyItem> CREATOR = new Creator() { 
        public IntimacyItem createFromParcel(Parcel in) { 
            return new IntimacyItem(in); 
        } 
        public IntimacyItem[] newArray(int size) { 
            return new IntimacyItem[size]; 
        } 
    };
    
    public IntimacyItem() {
    }
    
    public IntimacyItem(Parcel in) {
        // Reads the level as an int, then the name and the number, mirroring writeToParcel.
        super(in);           
        this.intimacyLevel = in.readInt();
        this.peerName = in.readString();
        this.peerNumber = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(intimacyLevel);
        out.writeString(peerName);
        out.writeString(peerNumber);
    }
}
