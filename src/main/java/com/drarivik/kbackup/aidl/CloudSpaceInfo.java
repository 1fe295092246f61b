/*
 * Holds a used and a total storage amount, both starting at 0, and copies them across a Parcel as
 * two longs. The Parcel constructor delegates to readFromParcel, which reads usedSpace then
 * totalSpace, the same order writeToParcel writes them.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudSpaceInfo implements Parcelable{

    private long usedSpace = 0;
    private long totalSpace = 0;
    
    public final void setUsedSpace(long size) {
        this.usedSpace = size;
    }
    public final void setTotalSpace(long size) {
        this.totalSpace = size;
    }
    public final long getUsedSpace() {
        return usedSpace;
    }
    public final long getTotalSpace() {
        return totalSpace;
    }
    
    public CloudSpaceInfo() {
    }

    public CloudSpaceInfo(Parcel in) {
        readFromParcel(in);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(usedSpace);
        dest.writeLong(totalSpace);
    }
    
    /**
     * Public, so an existing instance can be refilled from a parcel. The parcel must sit at data
     * that writeToParcel wrote, or both values come out wrong.
     */
    public final void readFromParcel(Parcel dest) {
        usedSpace = dest.readLong();
        totalSpace = dest.readLong();
    }
    
    public static final Parcelable.Creator<CloudSpaceInfo> CREATOR = new Parcelable.Creator<CloudSpaceInfo>() {

        @Override
        public CloudSpaceInfo createFromParcel(Parcel source) {
            return new CloudSpaceInfo(source);
        }

        @Override
        public CloudSpaceInfo[] newArray(int size) {
            return new CloudSpaceInfo[size];
        }       
    };
}
