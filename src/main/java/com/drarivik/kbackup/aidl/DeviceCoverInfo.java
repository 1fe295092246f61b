/*
 * Pairs a cover id with a cover URL and passes them through a Parcel as an int followed by a
 * string. It implements Parcelable on its own, so no shared item fields come first.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceCoverInfo implements Parcelable{

    /**
     * Both fields are package-private, so classes in this package can read and set them without
     * the accessors.
     */
    int coverId;
    String coverUrl;
    
    public DeviceCoverInfo(Parcel in) {
        coverId = in.readInt();
        coverUrl = in.readString();
    }
    
    public DeviceCoverInfo() {

    }
    
    public final int getCoverId() {
        return coverId;
    }
    
    public final void setCoverId(int coverId) {
        this.coverId = coverId;
    }
    
    public final String getCoverUrl() {
        return coverUrl;
    }
    
    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel in, int flags) {
        in.writeInt(coverId);
        in.writeString(coverUrl);
    }

    public static final Parcelable.Creator<DeviceCoverInfo> CREATOR = 
            new Parcelable.Creator<DeviceCoverInfo>() {
        public DeviceCoverInfo createFromParcel(Parcel in) {
            return new DeviceCoverInfo(in);
        }

        public DeviceCoverInfo[] newArray(int size) {
            return new DeviceCoverInfo[size];
        }
    };

}
