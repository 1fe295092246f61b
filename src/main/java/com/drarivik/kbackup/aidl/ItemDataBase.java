/*
 * Base for the parcelable backup items, holding a timestamp, state, title, sync status and mode,
 * and a version and revision pair. Subclasses call super(in) first in their Parcel constructors
 * and super.writeToParcel first when writing. That puts these seven values at the head of the
 * parcel, ahead of the subclass fields.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ItemDataBase implements Parcelable { 
    protected long timestamp   = 0;
    protected int state = 0;
    protected String title     = "";
    private  int syncStatus = 0;
    private int syncMode = 0;
    
    /**
     * version and revision start at 1 and have no setters, so an item built here carries 1 and 1
     * unless it is read from a parcel holding other values.
     */
    private int version = 1;  //主版本号
    private int revision = 1;  //次版本号
    
    public ItemDataBase() {
    }
    
    /**
     * Reads in the exact order writeToParcel writes. The title can come back null if a null title
     * was written, even though the field starts as an empty string.
     */
    public ItemDataBase(Parcel in) {
        this.timestamp = in.readLong();
        this.state = in.readInt();
        this.title = in.readString();
        this.syncStatus = in.readInt();
        this.syncMode = in.readInt();
        this.version = in.readInt();
        this.revision = in.readInt();
    }
    
    public final long getTimestamp() {
        return timestamp;
    }
    public final void setTimestamp(long time) {
        this.timestamp = time;
    }
    public final int getState() {
        return state;
    }
    public final void setState(int state) {
        this.state = state;
    }
    public final String getTitle() {
        return title;
    }
    public final void setTitle(String title) {
        this.title = title;
    }
    
    public final int getSyncStatus() {
        return this.syncStatus;
    }
    public final void setSyncStatus(int status) {
        this.syncStatus = status;
    }
    
    public final int getSyncMode() {
        return this.syncMode;
    }
    public final void setSyncMode(int mode) {
        this.syncMode = mode;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeInt(state);
        out.writeString(title);
        out.writeInt(syncStatus);
        out.writeInt(syncMode);
        out.writeInt(version);
        out.writeInt(revision);
    }
    // states 2 and 3 count as terminal
    public final boolean isTerminal() {
        return (state == 2) 
                || (state == 3);
    }
}
