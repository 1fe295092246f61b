/*
 * Plain file record (id, path, name, hash, status, modification time, size) that can be passed
 * between Android components as a Parcelable.
 */
package com.drarivik.kbackup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CMFile implements Parcelable {

	private long fileId;
	private String path;
	private String name;
	private String hash;
	private int status;
	private long modifiedTime;
	private long size;
	
	public CMFile() {}

	public final long getFileId() {
		return fileId;
	}

	public final void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getName2() {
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

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: fileId, path, name, hash,
	 * status, modifiedTime, size; adding a field means changing both sides together, or every
	 * later field reads the wrong data.
	 */
	protected CMFile(Parcel in) {
		fileId = in.readLong();
		path = in.readString();
		name = in.readString();
		hash = in.readString();
		status = in.readInt();
		modifiedTime = in.readLong();
		size = in.readLong();
	}

	/**
	 * Android rebuilds objects and arrays from a Parcel through this field; it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<CMFile> CREATOR = new Parcelable.Creator<CMFile>() {
		@Override
		public CMFile createFromParcel(Parcel in) {
			return new CMFile(in);
		}

		@Override
		public CMFile[] newArray(int size) {
			return new CMFile[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fileId);
		dest.writeString(path);
		dest.writeString(name);
		dest.writeString(hash);
		dest.writeInt(status);
		dest.writeLong(modifiedTime);
		dest.writeLong(size);
	}

	public final long getSize2() {
		return size;
	}

	public final void setSize(long size) {
		this.size = size;
	}
}
