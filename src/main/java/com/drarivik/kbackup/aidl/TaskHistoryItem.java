/*
 * Carries one task history record (id, state, sizes, file count, error code, path) between
 * processes as a Parcelable. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order and types. CREATOR is what Android calls to rebuild an instance on the
 * receiving side, while the no-arg constructor and setters let the sender fill one in.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskHistoryItem implements Parcelable {
	private long taskId;
	private int state;
	/**
	 * Both sizes are longs, and nothing here keeps doneSize at or below totalSize.
	 */
	private long totalSize;
	private int fileCount;
	private long doneSize;
	private int errorCode;
	private String path;

	public TaskHistoryItem() {
	}

	/**
	 * Reads strictly in writeToParcel's order: long, int, long, int, long, int, String. Adding,
	 * dropping or reordering a field on one side without the other shifts every later read, so
	 * values land in the wrong fields.
	 */
	public TaskHistoryItem(Parcel in) {
		this.taskId = in.readLong();
		this.state = in.readInt();
		this.totalSize = in.readLong();
		this.fileCount = in.readInt();
		this.doneSize = in.readLong();
		this.errorCode = in.readInt();
		this.path = in.readString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// 0 because no field written is a file descriptor.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the wire format shared with the Parcel constructor; the flags
		// argument is not used.
		parcel.writeLong(this.taskId);
		parcel.writeInt(this.state);
		parcel.writeLong(this.totalSize);
		parcel.writeInt(this.fileCount);
		parcel.writeLong(this.doneSize);
		parcel.writeInt(this.errorCode);
		parcel.writeString(this.path);
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final int getFileCount() {
		return fileCount;
	}

	public final void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public final long getDoneSize() {
		return doneSize;
	}

	public final void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}

	public final long getTaskId() {
		return taskId;
	}

	public final void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	/**
	 * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
	 * static and keep that name.
	 */
	public static final Parcelable.Creator<TaskHistoryItem> CREATOR = new Parcelable.Creator<TaskHistoryItem>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public final TaskHistoryItem createFromParcel(Parcel in) {
			return new TaskHistoryItem(in);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public final TaskHistoryItem[] newArray(int size) {
			// Only allocates an array of nulls of the requested size; the slots are filled
			// afterwards.
			return new TaskHistoryItem[size];
		}
	};
}
