/*
 * Holds a message body, address, date and thread id plus a list of string ids on top of
 * ItemDataBase, and moves them between processes as a Parcelable. The Parcel constructor reads the
 * base part through super first, then the ids list, body, address, date and thread id, in the same
 * order writeToParcel writes them.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SmsItem extends ItemDataBase {

    public static final Parcelable.Creator<SmsItem> CREATOR = new Parcelable.Creator<SmsItem>() {
        public final SmsItem createFromParcel(Parcel in) {
            return new SmsItem(in);
        }

        public final SmsItem[] newArray(int size) {
            return new SmsItem[size];
        }
    };

    private String body;
    private String address;
    private long date;
    private String threadId;
    private List<String> ids;

    public SmsItem() {
    }

    public SmsItem(Parcel in) {
        super(in);
        this.ids = new ArrayList<String>();
        // The list comes back in the order writeList wrote it.
        this.ids = in.readArrayList(String.class.getClassLoader());
        this.body = in.readString();
        this.address = in.readString();
        this.date = in.readLong();
        this.threadId = in.readString();
    }

    public final List<String> getIds() {
        return ids;
    }

    public final void setIds(List<String> ids) {
        this.ids = ids;
    }

    /**
     * ids must be non-null first; the no-argument constructor leaves it null, so on such an object
     * call setIds before addId, or a NullPointerException follows.
     */
    public final void addId(String id) {
        this.ids.add(id);
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final long getDate() {
        return date;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final String getThreadId() {
        return threadId;
    }

    public final void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base-class data goes first to match super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeList(this.ids);
        out.writeString(this.body);
        out.writeString(this.address);
        out.writeLong(this.date);
        out.writeString(this.threadId);
    }
}
