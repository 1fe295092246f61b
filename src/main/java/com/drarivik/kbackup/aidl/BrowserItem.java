/*
 * Carries one browser entry through a Parcel after the shared item fields: a URL with page title,
 * visit count and last visit time, plus folder, creation time, position and favicon URL.
 * visitCount and lastVisitTime have setters but no getters, so their values leave the object only
 * through writeToParcel. The Parcel constructor and writeToParcel must list the eight fields in
 * the same order, with matching read and write types.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

public class BrowserItem extends ItemDataBase {    
    private String url;
    private String pageTitle;
    private int visitCount;
    private long lastVisitTime;
    private int folderId;
    private long createdTime;
    private int position;
    private String faviconUrl;
    
    public final String getUrl() {
        return url;
    }
    public final void setUrl(String url) {
        this.url = url;
    }
    public final String getPageTitle() {
        return pageTitle;
    }
    public final void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
    public final void setVisitCount(int count) {
        this.visitCount = count;
    }
    public final void setLastVisitTime(long time) {
        this.lastVisitTime = time;
    }
    public final int getFolderId() {
        return folderId;
    }
    public final void setFolderId(int folderId) {
        this.folderId = folderId;
    }
    public final long getCreatedTime() {
        return createdTime;
    }
    public final void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    public final int getPosition() {
        return position;
    }
    public final void setPosition(int position) {
        this.position = position;
    }
    public final String getFaviconUrl() {
        return faviconUrl;
    }
    public final void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<BrowserItem> CREATOR = new Creator() { 
        public BrowserItem createFromParcel(Parcel in) { 
            return new BrowserItem(in); 
        } 
        public BrowserItem[] newArray(int size) { 
            return new BrowserItem[size]; 
        } 
    };
    
    public BrowserItem() {
    }
    
    /**
     * The read order is url, pageTitle, visitCount as int, lastVisitTime as long, folderId,
     * createdTime, position, faviconUrl. Swapping an int read with a long read would misalign
     * every field after it.
     */
    public BrowserItem(Parcel in) {
        super(in);  
        this.url = in.readString();
        this.pageTitle = in.readString();
        this.visitCount = in.readInt();
        this.lastVisitTime = in.readLong();
        this.folderId = in.readInt();
        this.createdTime = in.readLong();
        this.position = in.readInt();
        this.faviconUrl = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(url);
        out.writeString(pageTitle);
        out.writeInt(visitCount);
        out.writeLong(lastVisitTime);
        out.writeInt(folderId);
        out.writeLong(createdTime);
        out.writeInt(position);
        out.writeString(faviconUrl);
    }
}
