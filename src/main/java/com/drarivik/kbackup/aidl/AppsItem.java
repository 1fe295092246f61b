/*
 * Describes one app for backup: its name, icon, package, size, a cloud-side and a local version
 * name, code and signature, and transfer progress. Most fields have getters but no setters, so in
 * this class they get values only from the Parcel constructor. writeToParcel and the Parcel
 * constructor share one fixed field order after the base fields. toString prints every field in
 * that same order.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;

public class AppsItem extends ItemDataBase {    
    private String appName;
    private String appIcon; //android图标
    private String packageName;    
    private long fileSize;    
    private String cVersionName; //云服务器 version    
    private int cVersionCode;
    private String cSignature; //云服务器 签名
    private String lVersionName; //本地 version    
    private int lVersionCode; //local version
    private String lSignature; //本地 签名
    
    /**
     * transferSize and transferState are the only progress fields with setters, so they can be
     * updated on an item that has already been unparceled.
     */
    private long transferSize; //已传大小
    private int transferState; // 备份状态

    
    public AppsItem() {
    }
    
    public final String getAppName() {
        return appName;
    }


    public final String getAppIcon() {
        return appIcon;
    }


    public final String getPackageName() {
        return packageName;
    }


    public final long getFileSize() {
        return fileSize;
    }

    /**
     * Along with the two transfer setters, this is the only way to change a field after
     * construction.
     */
    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final String getCVersionName() {
        return cVersionName;
    }


    public final int getCVersionCode() {
        return cVersionCode;
    }


    public final String getLVersionName() {
        return lVersionName;
    }


    public final int getLVersionCode() {
        return lVersionCode;
    }


    public final void setTransferSize(long size) {
        this.transferSize = size;
    }

    public final void setTransferState(int state) {
        this.transferState = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<AppsItem> CREATOR = new Creator() { 
        public AppsItem createFromParcel(Parcel in) { 
            return new AppsItem(in); 
        } 
        public AppsItem[] newArray(int size) { 
            return new AppsItem[size]; 
        } 
    };
    
    /**
     * Reads the base fields via super, then the twelve app fields in the order writeToParcel
     * writes them. Each long and int must be read with the matching readLong or readInt, or every
     * later field is misread.
     */
    public AppsItem(Parcel in) {
        super(in);       
        this.appName = in.readString();
        this.appIcon = in.readString();
        this.packageName = in.readString();
        this.fileSize = in.readLong();
        this.cVersionName = in.readString();
        this.cVersionCode = in.readInt();
        this.cSignature = in.readString();
        this.lVersionName = in.readString();
        this.lVersionCode = in.readInt();
        this.lSignature = in.readString();
        this.transferSize = in.readLong();
        this.transferState = in.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(appName);
        out.writeString(appIcon);
        out.writeString(packageName);
        out.writeLong(fileSize);
        out.writeString(cVersionName);
        out.writeInt(cVersionCode);
        out.writeString(cSignature);
        out.writeString(lVersionName);
        out.writeInt(lVersionCode);
        out.writeString(lSignature);
        out.writeLong(transferSize);
        out.writeInt(transferState);
    }
    
    @Override  
    public String toString() {  
        // transferState is printed under the key state, not under its field name.
        return "AppsItem [appName=" + appName
                + ", appIcon=" + appIcon
                + ", packageName=" + packageName
                + ", fileSize=" + fileSize
                + ", cVersionName=" + cVersionName
                + ", cVersionCode=" + cVersionCode
                + ", cSignature=" + cSignature
                + ", lVersionName=" + lVersionName
                + ", lVersionCode=" + lVersionCode
                + ", lSignature=" + lSignature
                + ", transferSize=" + transferSize
                + ", state=" + transferState
                + "]";  
      }
}
