/*
 * Holds metadata for one file: size, path, name, hash, a numeric type, and modified and created
 * times. It implements Parcelable so it can travel between Android components. The Parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them.
 */
package com.drarivik.kbackup.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CMFile implements Parcelable {
	
	private long size;
	private String path;
	private String name;
	private String hash;
	private int type;
	private long modifiedTime;
	private long createdTime;

	/**
	 * Leaves every field at its default: numbers are zero and strings are null until the setters
	 * run.
	 */
	public CMFile() {
		;
	}
	
	/**
	 * The read order must match writeToParcel field by field. If you add or reorder a field,
	 * change both methods, or values land in the wrong fields.
	 */
	protected CMFile(Parcel in) {
		size = in.readLong();
		path = in.readString();
		name = in.readString();
		hash = in.readString();
		type = in.readInt();
		modifiedTime = in.readLong();
		createdTime = in.readLong();
    }

	/**
	 * Android looks up this static CREATOR field to rebuild objects from a Parcel. newArray only
	 * allocates an array filled with nulls.
	 */
	public static final Creator<CMFile> CREATOR = new Creator<CMFile>() {
		@Override
		public CMFile createFromParcel(Parcel in) {
			return new CMFile(in);
		}

		@Override
		public CMFile[] newArray(int size) {
			return new CMFile[size];
		}
	};

    public final long getSize() {
		return size;
	}
	
	public final void setSize(long size) {
		this.size = size;
	}
	
	public final String getPath() {
		return path;
	}
	
	public final void setPath(String path) {
		this.path = path;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getHash() {
		return hash;
	}
	
	public final void setHash(String hash) {
		this.hash = hash;
	}
	
	public final int getType() {
		return type;
	}
	
	public final void setType(int type) {
		this.type = type;
	}

	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(size);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(hash);
        dest.writeInt(type);
        dest.writeLong(modifiedTime);
        dest.writeLong(createdTime);
	}

	public final long getCreatedTime() {
		return createdTime;
	}

	public final void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

}
