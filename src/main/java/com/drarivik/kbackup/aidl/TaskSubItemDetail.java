/*
 * Holds one detail entry of a task (id, state, count, path, size, time) and moves it across
 * processes as a Parcelable. Its Parcel constructor mirrors writeToParcel field for field, and
 * CREATOR lets Android rebuild it on the receiving side.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskSubItemDetail implements Parcelable {
	private long taskId;
	private int state;
	private int count;
	private String path;
	private long size;
	private long time;

	public TaskSubItemDetail() {
	}

	/**
	 * Order is long, int, int, String, long, long, as in writeToParcel. The String sits between
	 * the ints and the trailing longs, so moving it on one side only would misread size and time.
	 */
	public TaskSubItemDetail(Parcel in) {
		this.taskId = in.readLong();
		this.state = in.readInt();
		this.count = in.readInt();
		this.path = in.readString();
		this.size = in.readLong();
		this.time = in.readLong();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		// Must stay in step with the Parcel constructor, field for field.
		parcel.writeLong(this.taskId);
		parcel.writeInt(this.state);
		parcel.writeInt(this.count);
		parcel.writeString(this.path);
		parcel.writeLong(this.size);
		parcel.writeLong(this.time);
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final long getSize() {
		return size;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	/**
	 * getId and setId read and write the taskId field; the class has no separate id field.
	 */
	public final long getId() {
		return taskId;
	}

	public final void setId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * Must stay public, static and named CREATOR for Android to find it when unparceling.
	 */
	public static final Parcelable.Creator<TaskSubItemDetail> CREATOR = new Parcelable.Creator<TaskSubItemDetail>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public final TaskSubItemDetail createFromParcel(Parcel in) {
			return new TaskSubItemDetail(in);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public final TaskSubItemDetail[] newArray(int size) {
			return new TaskSubItemDetail[size];
		}
	};
}
